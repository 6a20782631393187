package app.event

/**
 * Asks the screens showing the user to refresh.
 */
class RefreshEvent
