/*
 * Holds a single Int count; no range check is applied to it.
 */
package app.event

class CountHolder(val count: Int)
