/*
 * Wraps one ChatMessage; plain class, so equality is by instance, not content.
 */
package app.event

import ak.im.module.ChatMessage

class ChatMessageEvent (val msg: ChatMessage)
