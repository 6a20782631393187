/*
 * Pairs a String tag with an Int type that is 1 when omitted.
 */
package app.event

class TaggedTypeEvent(val tag:String,val type:Int = 1)
