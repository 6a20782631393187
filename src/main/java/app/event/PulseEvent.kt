/*
 * No fields and final; its meaning lies wholly in its type.
 */
package app.event

class PulseEvent
