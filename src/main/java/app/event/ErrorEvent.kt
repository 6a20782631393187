package app.event

/**
 * Posted when a group operation failed; the waiting dialog closes.
 */
class ErrorEvent
