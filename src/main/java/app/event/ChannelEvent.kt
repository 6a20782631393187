package app.event

/**
 * Posted when the followed channels changed; the session list reloads them.
 */
class ChannelEvent
