package app.flow

/** A named marker (kotlinx.coroutines keeps its own Symbol internal). */
internal class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}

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
