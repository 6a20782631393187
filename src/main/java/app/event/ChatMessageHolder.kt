package app.event

import ak.im.module.ChatMessage

/**
 * Wraps one ChatMessage in a read-only property.
 */
class ChatMessageHolder(val chatMessage: ChatMessage) {
}
