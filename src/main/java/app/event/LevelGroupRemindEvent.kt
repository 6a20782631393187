/*
 * A data class over one Group, so equals and hashCode compare only g.
 */
package app.event

import ak.im.module.Group

/**
 * 发送重要群组群消息提醒事件
 * @property g
 */
data class LevelGroupRemindEvent(val g: Group) {
    override fun toString(): String {
        return "LevelGroupRemindInfoEvent(g=$g)"
    }
}
