package app.event

/**
 * Posted when the groups finished syncing; the contacts tab reloads.
 */
class SyncGroupsFinishEvent
