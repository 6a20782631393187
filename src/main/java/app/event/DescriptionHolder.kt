/*
 * Holds one immutable String; plain class, so equality is by reference.
 */
package app.event

class DescriptionHolder(val des: String)
