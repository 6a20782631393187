package app.event

/**
 * Posted when a group file message could not be sent.
 */
class EmptyMarkerD
