/*
 * Wraps one Boolean, read-only after construction, in property b.
 */
package app.event

class EnabledFlagHolder(val b:Boolean)
