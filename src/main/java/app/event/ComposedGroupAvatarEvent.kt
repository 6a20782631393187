/*
 * Data class wrapping one Group, so its equality and hash code follow that Group.
 */
package app.event

import ak.im.module.Group

data class ComposedGroupAvatarEvent(val g: Group)
