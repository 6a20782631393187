package app.event

import ak.im.module.ChatMessage

/**
 * Carries a message that was added or changed; the reference is kept as given.
 */
class MessageEvent(val msg: ChatMessage)
