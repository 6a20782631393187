package app.event

/**
 * Sticky: asks the main screen to check for messages left from a transfer.
 */
class CheckTransformEvent
