package app.event

/**
 * Posted after a server setting was stored.
 */
class EmptyMarkerS
