package app.event

/**
 * Asks the main screen to hide the new-version hint.
 */
class HideVersionEvent
