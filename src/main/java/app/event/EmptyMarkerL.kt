package app.event

/**
 * Posted when uploading the log failed; the waiting dialogs are cleared.
 */
class EmptyMarkerL
