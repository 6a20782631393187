package ak.im.module

/**
 * The session a translation setting belongs to: the peer (JID or name) and the chat type
 * (Akeychat.ChatType number).
 */
data class TranslateConfigData(var with: String, var chatType: Int)
