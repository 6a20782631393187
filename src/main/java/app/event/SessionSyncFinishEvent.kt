package app.event

/**
 * Posted when the sessions finished syncing; the session list is rebuilt.
 */
class SessionSyncFinishEvent
