package app.flow

import kotlinx.coroutines.internal.Symbol

/**
 * Distinct marker objects compared by identity, so they never equal a real value, null included.
 */
internal object FlowSymbols {
    @JvmField
    val NULL = Symbol("NULL")

    @JvmField
    val UNINITIALIZED = Symbol("UNINITIALIZED")

    @JvmField
    val DONE = Symbol("DONE")
}
