/*
 * Data class over one Group, so equal Groups give equal instances.
 */
package app.event

import ak.im.module.Group

data class GroupForbiddenBurnEvent(val g: Group) {
    override fun toString(): String {
        return "GroupForbiddenBurnEvent(g=$g)"
    }
}
