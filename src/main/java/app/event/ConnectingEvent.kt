package app.event

/**
 * Posted while the XMPP connection is being set up; the title shows it.
 */
class ConnectingEvent
