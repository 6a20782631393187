package app.event

/**
 * 用于多工作空间切换
 */
class WorkspaceChangedEvent {
}
