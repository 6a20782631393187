package app.event

/**
 * Asks the session list to prepare its data again.
 */
class PrepareSessionEvent
