/*
 * Open, memberless base; subclasses may add state while keeping the type.
 */
package app.event

open class NudgeEvent
