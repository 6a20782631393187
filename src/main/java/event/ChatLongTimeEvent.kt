package event

/**
 * Posted when the message keeping time changed; the group screen refreshes.
 */
class ChatLongTimeEvent
