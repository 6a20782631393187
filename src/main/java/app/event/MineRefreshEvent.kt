package app.event

/**
 * Asks the Mine tab to refresh.
 */
class MineRefreshEvent
