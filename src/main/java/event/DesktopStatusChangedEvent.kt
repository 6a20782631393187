package event

/**
 * Posted when the desktop login status changed.
 */
class DesktopStatusChangedEvent
