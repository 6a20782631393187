/*
 * Open class with no members; subclasses can add data to it.
 */
package app.event

open class BeepEvent
