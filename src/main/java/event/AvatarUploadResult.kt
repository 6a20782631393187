package event

/**
 * The profile screen's name for app.event.UpdateUserResultEvent (success, code = update type,
 * data = the server's answer).
 */
typealias AvatarUploadResult = app.event.UpdateUserResultEvent
