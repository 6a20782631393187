package app.event

/**
 * 强制下线事件
 *
 */
class ForceOfflineEvent {
}
