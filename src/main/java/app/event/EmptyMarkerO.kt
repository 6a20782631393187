package app.event

/**
 * Sticky: posted after the account configuration was loaded.
 */
class EmptyMarkerO
