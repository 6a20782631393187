package app.event

/**
 * 用于主题切换
 */
class ThemeChangedEvent {
}
