package app.event

/**
 * Posted after a newly saved server changed a call-related field.
 */
class EmptyMarkerU
