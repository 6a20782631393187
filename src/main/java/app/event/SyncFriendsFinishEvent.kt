package app.event

/**
 * Posted when the friends finished syncing; the contacts tab reloads.
 */
class SyncFriendsFinishEvent
