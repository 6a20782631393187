/*
 * Wraps one protobuf TranslateMessagesResponse and compares by identity, not by message content.
 */
package app.event

import com.asim.protobuf.Akeychat

class TranslateResponseHolder(val res: Akeychat.TranslateMessagesResponse) {
}
