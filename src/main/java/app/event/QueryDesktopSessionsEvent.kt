package app.event

/**
 * Asks the main screen to query the online desktop sessions.
 */
class QueryDesktopSessionsEvent
