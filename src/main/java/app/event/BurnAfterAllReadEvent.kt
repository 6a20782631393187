package app.event

/**
 * Posted when read-then-burn messages burned after all were read; the session list is rebuilt.
 */
class BurnAfterAllReadEvent
