/*
 * Data class whose hashCode is 1 or 0 by support, matching equals.
 */
package app.event

data class GroupReceiptEvent(val support: Boolean) {
    override fun hashCode(): Int {
        return if (support) 1 else 0
    }

    override fun toString(): String {
        return "GroupReceiptEvent(support=$support)"
    }
}
