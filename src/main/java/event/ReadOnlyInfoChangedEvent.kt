package event

/**
 * Posted when the read-only information changed.
 */
class ReadOnlyInfoChangedEvent
