package app.event

/**
 * Posted when the licence information changed; the session list reloads.
 */
class LicenseChangedEvent
