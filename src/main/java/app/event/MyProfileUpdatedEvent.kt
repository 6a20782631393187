package app.event

/**
 * Posted after my profile was updated; the Mine tab refreshes.
 */
class MyProfileUpdatedEvent
