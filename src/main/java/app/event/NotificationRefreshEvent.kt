package app.event

/**
 * Asks the notification list of the given notification account (with) to reload.
 */
class NotificationRefreshEvent(val with: String)
