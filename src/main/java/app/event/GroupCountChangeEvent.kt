/*
 * A data class carrying one Int count, so events with equal counts are equal.
 */
package app.event

data class GroupCountChangeEvent(val count: Int) {
    override fun toString(): String {
        return "GroupCountChangeEvent(count=$count)"
    }
}
