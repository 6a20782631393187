package app.event

/**
 * Asks the main screen to show the contacts.
 */
class ShowContactsEvent
