package app.event

/**
 * Posted when the security mode changed; the workspace refreshes.
 */
class SecurityChangedEvent
