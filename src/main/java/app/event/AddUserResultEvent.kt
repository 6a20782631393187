package app.event

/**
 * Posted when adding a contact has finished; the contacts tab refreshes on it.
 */
class AddUserResultEvent
