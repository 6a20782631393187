/*
 * Wraps a single Group as a data class with a hand-written toString.
 */
package app.event

import ak.im.module.Group

data class GroupMemberHideEvent(val g: Group) {
    override fun toString(): String {
        return "GroupMemberHideEvent(g=$g)"
    }
}
