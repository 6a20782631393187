/*
 * Open class holding one Int; no bounds are enforced on the value.
 */
package app.event

open class PercentHolder(val precent: Int)
