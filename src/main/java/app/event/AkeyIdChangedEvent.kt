package app.event

/**
 * Posted after my AKey ID setting changed; the privacy screen re-reads it.
 */
class AkeyIdChangedEvent
