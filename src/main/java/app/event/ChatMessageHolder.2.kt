package app.event

import ak.im.module.ChatMessage

/**
 * Unlike the data-class events, equality here is identity, not a comparison of msg.
 */
class ChatMessageHolder(val msg: ChatMessage)
