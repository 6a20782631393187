/*
 * Wraps one read-only String reason, fixed at construction.
 */
package app.event

class StopReasonEvent(val reason:String)
