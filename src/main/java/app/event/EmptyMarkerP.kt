package app.event

/**
 * Posted after a complaint was submitted.
 */
class EmptyMarkerP
