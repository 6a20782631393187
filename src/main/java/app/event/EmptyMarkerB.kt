package app.event

/**
 * Posted after the box-related server settings were stored.
 */
class EmptyMarkerB
