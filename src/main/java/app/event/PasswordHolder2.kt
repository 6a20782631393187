package app.event

/**
 * tip: 密码持有者
 */

class PasswordHolder2(val pwd:String)
