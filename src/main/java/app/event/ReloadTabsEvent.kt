package app.event

/**
 * Asks the main screen to rebuild its tabs.
 */
class ReloadTabsEvent
