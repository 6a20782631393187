package event

/**
 * Asks the profile screen to show my information again.
 */
class MyInfoRefreshEvent
