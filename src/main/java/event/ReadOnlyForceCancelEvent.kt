package event

/**
 * Posted when the server forced read-only mode off.
 */
class ReadOnlyForceCancelEvent
