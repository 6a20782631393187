package event

/**
 * Posted after the app language was changed.
 */
class LanguageChangedEvent
