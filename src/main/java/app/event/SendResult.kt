package app.event

/**
 * The result of sending one message, given to SentChatMessageCallback; subclasses tell how it
 * ended.
 */
open class SendResult
