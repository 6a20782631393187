package app.event

/**
 * tip: 持有一个字符串值的实例
 */

class StringValueHolder2(val b:String)
