package app.event

/**
 * Posted when the desktop login status changed; the session list shows it.
 */
class RefreshDeskTopStatusEvent
