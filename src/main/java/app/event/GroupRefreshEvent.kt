package app.event

/**
 * Asks the group screens and the contacts tab to reload the groups.
 */
class GroupRefreshEvent
