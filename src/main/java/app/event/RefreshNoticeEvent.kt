package app.event

/**
 * Posted when a notice arrived; the session list is rebuilt.
 */
class RefreshNoticeEvent
