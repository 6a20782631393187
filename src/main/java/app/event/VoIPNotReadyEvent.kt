package app.event

/**
 * tip: VoIP 未准备好
 */

data class VoIPNotReadyEvent(val callId:String)
