/*
 * Open class carrying one read-only Boolean, inherited by any subclass.
 */
package app.event

open class SupportFlagHolder(val support: Boolean)
