package app.event

/**
 * Posted when my own information changed; the Mine tab refreshes.
 */
class MyInfoChangedEvent
