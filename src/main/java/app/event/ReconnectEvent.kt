package app.event

/**
 * 重连事件
 */
class ReconnectEvent {
}
