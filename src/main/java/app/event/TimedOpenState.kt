/*
 * Holds a Boolean open and an Int time, both reassignable after construction.
 */
package app.event

class TimedOpenState(var open:Boolean,var time:Int)
