package app.event

/**
 * Posted after messages of several sessions were destroyed remotely; the session list is rebuilt.
 */
class BulkRemoteDestroyEvent
