/*
 * Empty class with no state; instances compare equal only to themselves.
 */
package app.event

class BareEvent
