/*
 * Data class wrapping one Group; equals and hashCode derive from that Group.
 */
package app.event

import ak.im.module.Group

data class GroupForbiddenCheckMemberInfoEvent(val g: Group) {
    override fun toString(): String {
        return "GroupForbiddenCheckMemberInfoEvent(g=$g)"
    }
}
