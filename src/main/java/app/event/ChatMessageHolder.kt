package app.event

import ak.im.module.ChatMessage

/**
 * Wraps one ChatMessage in a read-only property.
 * Unlike the data-class events, equality here is identity, not a comparison of msg.
 */
class ChatMessageHolder(val chatMessage: ChatMessage) {
    /** The same message under the name the second piece gave it. */
    val msg: ChatMessage get() = chatMessage
}
