package event

/**
 * Asks the sign-up screens to close.
 */
class FinishEvent
