package app.event

/**
 * Posted for something no other event covers; the main screen only logs it.
 */
class UnhandledEvent
