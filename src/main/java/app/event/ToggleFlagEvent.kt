/*
 * Wraps one read-only Boolean in property b, set at construction.
 */
package app.event

class ToggleFlagEvent(val b:Boolean)
