package app.event

/**
 * Posted when the server switched a call-related setting; the call buttons are re-checked.
 */
class EmptyMarkerR
