package app.event

/**
 * Asks the screens above the main screen to close, so the user is back on it.
 */
class BackToMainEvent
