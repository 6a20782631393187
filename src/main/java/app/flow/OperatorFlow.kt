// ChannelFlowOperator and Channel.OPTIONAL_CHANNEL are internal to kotlinx.coroutines; this file reaches them by suppressing the visibility errors.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator

/**
 * A channel-flow operator that passes the upstream through unchanged, adding only the context,
 * capacity and overflow settings that the base class applies.
 */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
internal class OperatorFlow<T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext, capacity: Int = Channel.OPTIONAL_CHANNEL, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, T>(flow, context, capacity, onBufferOverflow) {
    /**
     * Called by the base class when it fuses this flow, and builds a new operator over the same
     * upstream with the merged settings.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> {
        return OperatorFlow(flow, context, capacity, onBufferOverflow)
    }

    override suspend fun flowCollect(collector: FlowCollector<T>) {
        // Collects the upstream straight into the collector without any transformation.
        flow.collect(collector)
    }

    override fun dropChannelOperators(): Flow<T> {
        // Returns the bare upstream, so anything that drops channel operators also loses this
        // operator's context and buffer settings.
        return flow
    }
}
