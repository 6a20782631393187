package app.event

/**
 * Asks the main screen to refresh its title.
 */
class RefreshTitleEvent
