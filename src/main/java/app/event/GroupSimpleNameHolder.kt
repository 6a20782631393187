/*
 * Holds one immutable String; equality is by instance since it is not a data class.
 */
package app.event

class GroupSimpleNameHolder(val groupSimpleName: String)
