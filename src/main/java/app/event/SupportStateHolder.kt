/*
 * Holds a single immutable Boolean; open, so subclasses may extend it.
 */
package app.event

open class SupportStateHolder(val support: Boolean)
