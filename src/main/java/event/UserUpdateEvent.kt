package event

/**
 * The profile screen's name for app.event.UpdateUserEvent: the main screen sends the change to
 * the server on it.
 */
typealias UserUpdateEvent = app.event.UpdateUserEvent
