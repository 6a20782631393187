package app.event

/**
 * Posted while offline messages are being pulled; the title shows it.
 */
class PullingEvent
