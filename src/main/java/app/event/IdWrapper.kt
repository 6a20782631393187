/*
 * Wraps a single String id; compares by reference, not by value.
 */
package app.event

class IdWrapper(val id: String)
