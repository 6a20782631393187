package app.event

/**
 * Asks for the login to be run again; reason says why, for the log.
 */
class RestartLoginEvent(val reason: String)
