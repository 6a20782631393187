package app.event

/**
 * 有关升级的事件
 *
 */
class UpgradeEvent {
}
