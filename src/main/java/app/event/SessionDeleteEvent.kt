package app.event

/**
 * Posted when a session was deleted; the session list drops it.
 */
class SessionDeleteEvent
