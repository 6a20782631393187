/*
 * Memberless class using default equals, hashCode and toString from Any.
 */
package app.event

class SimpleEvent
