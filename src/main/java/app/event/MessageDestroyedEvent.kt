package app.event

import ak.im.module.ChatMessage

/**
 * Carries a message that was destroyed, so lists showing it can drop it.
 */
class MessageDestroyedEvent(val mMsg: ChatMessage)
