package app.event

import org.jxmpp.jid.BareJid

/**
 * tip: 状态变化
 */

data class PresenceChanged(val bareJid: BareJid)
