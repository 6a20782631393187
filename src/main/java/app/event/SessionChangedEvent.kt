/*
 * Data class over one String, so equal Strings make equal instances.
 */
package app.event

data class SessionChangedEvent(val with: String) {
    override fun toString(): String {
        return "SessionChangedEvent(with=$with)"
    }
}
