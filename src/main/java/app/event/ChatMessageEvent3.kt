/*
 * Wraps one ChatMessage, fixed at construction and exposed as msg.
 */
package app.event

import ak.im.module.ChatMessage

class ChatMessageEvent3(val msg:ChatMessage)
