/*
 * Holds a String id that defaults to "all" when none is passed.
 */
package app.event

class TargetIdHolder(val id: String = "all")
