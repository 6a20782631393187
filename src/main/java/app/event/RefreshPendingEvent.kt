package app.event

/**
 * Posted when the pending requests changed; the counters refresh.
 */
class RefreshPendingEvent
