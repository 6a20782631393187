package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** kotlinx.coroutines' internal Channel.OPTIONAL_CHANNEL: no buffer asked for. */
private const val OPTIONAL_CHANNEL = -3

/**
 * 可与给定上下文和缓冲配置融合的流
 *
 * @param T
 */
interface FusibleFlow<out T> : Flow<T> {
    /**
     * fuse() defaults to an empty context, an optional channel and suspension on overflow, so
     * callers pass only the settings they change.
     */
    override suspend fun collect(collector: FlowCollector<T>)

    /**
     * 以给定的上下文、缓冲容量和溢出策略融合当前流，返回结果流。
     *
     * @param context              the context of the buffering coroutine.
     * @param capacity             the buffer capacity between the flow producer and its consumer.
     * @param onBufferOverflow     the action to take on buffer overflow.
     * See [BufferOverflow] for details.
     * @return Flow
     */
    fun fuse(context: CoroutineContext = EmptyCoroutineContext,
             capacity: Int = OPTIONAL_CHANNEL,
             onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Flow<T>
}
