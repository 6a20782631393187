package app.event

/**
 * Posted when the user with this JID turned out to be a stranger.
 */
class StrangerEvent(val jid: String)
