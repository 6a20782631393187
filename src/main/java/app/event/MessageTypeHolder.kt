/*
 * Wraps one Int named type, fixed when the instance is created.
 */
package app.event

class MessageTypeHolder(val type: Int)
