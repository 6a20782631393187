/*
 * Wraps one String named type, fixed when the instance is created.
 */
package app.event

class MessageTypeEvent(val type:String)
