package app.event

/**
 * Asks the main screen to refresh my information.
 */
class RefreshMyInfoEvent
