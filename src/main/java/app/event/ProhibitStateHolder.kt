/*
 * Holds a single immutable Boolean; open, so it can be extended.
 */
package app.event

open class ProhibitStateHolder(val prohibit: Boolean)
