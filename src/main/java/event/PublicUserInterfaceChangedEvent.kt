package event

/**
 * Posted after the public user interface setting changed.
 */
class PublicUserInterfaceChangedEvent
