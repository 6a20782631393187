package app.event

/**
 * tip: 初始化app路径
 */

data class InitAPPPathEvent(val come:String)
