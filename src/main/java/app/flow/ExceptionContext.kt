package app.flow

import kotlin.coroutines.CoroutineContext

/**
 * A [CoroutineContext] that carries an exception together with an
 * original [CoroutineContext]. All context operations are delegated
 * to the original context.
 */
internal class ExceptionContext(@JvmField val exception: Throwable, private val originalContext: CoroutineContext) :
    CoroutineContext {
    /**
     * Every element comes from originalContext; the exception is not an element of this context.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        originalContext.fold(initial, operation)

    // Proxy to original context
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = originalContext[key]

    // Proxy to original context
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = originalContext.minusKey(key)

    /**
     * The result is built from originalContext alone, so the exception is not carried into it.
     */
    override fun plus(context: CoroutineContext): CoroutineContext = originalContext.plus(context)
}
