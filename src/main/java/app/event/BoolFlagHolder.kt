/*
 * Wraps one Boolean value, fixed at construction and exposed as b.
 */
package app.event

class BoolFlagHolder(val b:Boolean)
