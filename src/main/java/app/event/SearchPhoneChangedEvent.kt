package app.event

/**
 * Posted after the search-by-phone setting changed.
 */
class SearchPhoneChangedEvent
