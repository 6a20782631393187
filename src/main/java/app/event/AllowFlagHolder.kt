/*
 * Wraps one read-only Boolean in an open class, so subclasses inherit it.
 */
package app.event

open class AllowFlagHolder(val allow: Boolean)
