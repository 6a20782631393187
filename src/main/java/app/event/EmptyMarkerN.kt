package app.event

/**
 * Posted after a message was handled by the chat utilities; listeners refresh.
 */
class EmptyMarkerN
