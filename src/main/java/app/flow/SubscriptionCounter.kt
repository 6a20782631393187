// SharedFlowImpl and its lastReplayedLocked are internal to kotlinx.coroutines; this file reaches them by suppressing the visibility errors.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

/**
 * One replayed value with an unbounded extra buffer and DROP_OLDEST, so tryEmit never fails.
 */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
internal class SubscriptionCounter(initialValue: Int) :
    SharedFlowImpl<Int>(1, Int.MAX_VALUE, BufferOverflow.DROP_OLDEST), StateFlow<Int> {
    init { tryEmit(initialValue) } // initial value is always emitted

    override val value: Int get() = synchronized(this) { lastReplayedLocked }
    /**
     * Read and emit share one lock, so concurrent +1 and -1 updates are not lost.
     */
    fun increment(delta: Int) = synchronized(this) { tryEmit(lastReplayedLocked + delta) }
}
