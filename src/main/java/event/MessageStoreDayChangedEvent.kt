package event

/**
 * Posted after the message keeping days changed.
 */
class MessageStoreDayChangedEvent
