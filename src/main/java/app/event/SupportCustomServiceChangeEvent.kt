/*
 * Data class over one Boolean; hashCode maps true to 1 and false to 0, agreeing with equals.
 */
package app.event

data class SupportCustomServiceChangeEvent(val support: Boolean) {
    override fun hashCode(): Int {
        return if (support) 1 else 0
    }

    override fun toString(): String {
        return "SupportCustomServiceChangeEvent(support=$support)"
    }
}
