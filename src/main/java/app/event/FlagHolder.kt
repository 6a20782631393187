/*
 * Holds one read-only Boolean; not open, so it cannot be subclassed.
 */
package app.event

class FlagHolder(val b: Boolean)
