/*
 * Holds one immutable String; plain class, so equality is by instance.
 */
package app.event

class ReasonHolder(val reason: String)
