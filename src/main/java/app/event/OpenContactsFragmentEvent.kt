package app.event

/**
 * Asks the main screen to switch to the contacts tab.
 */
class OpenContactsFragmentEvent
