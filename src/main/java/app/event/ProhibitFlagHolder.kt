/*
 * Open class carrying one read-only Boolean for subclasses to inherit.
 */
package app.event

open class ProhibitFlagHolder(val prohibit: Boolean)
