package app.event

/**
 * Posted when news support changed; the main screen rebuilds the news tab.
 */
class SupportNewsEvent
