/*
 * A data class over one Group, so equals and hashCode compare only g.
 */
package app.event

import ak.im.module.Group

data class GroupBanSpeakEvent(val g: Group) {
    override fun toString(): String {
        return "GroupBanSpeakEvent(g=$g)"
    }
}
