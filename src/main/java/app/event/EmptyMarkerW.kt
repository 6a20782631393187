package app.event

/**
 * Posted after the workspace setting from the server was stored.
 */
class EmptyMarkerW
