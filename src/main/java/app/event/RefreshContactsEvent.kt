package app.event

/**
 * Asks the contacts tab to refresh; type says what changed (0: the whole list).
 */
class RefreshContactsEvent(val type: Int)
