package app.event

/**
 * Posted when the bots changed; the session list reloads its bot entries.
 */
class BotEvent
