/*
 * Bundles a ChatMessage with the Exception raised for it, both fixed at construction.
 */
package app.event

import ak.im.module.ChatMessage

class ChatMessageError(val sign: ChatMessage, val e: Exception)
