package event

/**
 * Posted after the silent mode changed.
 */
class SilentModeChangedEvent
