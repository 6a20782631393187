package app.event

/**
 * tip: 用于持有一个sessionId实例
 */

class SessionIdHolder(val sid:String)
