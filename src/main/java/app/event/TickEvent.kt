/*
 * Empty class; instances are equal only to themselves.
 */
package app.event

class TickEvent
