package app.event

/**
 * Posted after the enterprise-related server settings were stored.
 */
class EmptyMarkerE
