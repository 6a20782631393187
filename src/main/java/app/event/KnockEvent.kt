/*
 * Open class without members, letting subclasses build on an empty base.
 */
package app.event

open class KnockEvent
