package app.event

/**
 * Asks the session list to mark all messages read.
 */
class SetAllMessageEvent
