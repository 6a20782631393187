/*
 * Open, stateless class; subclasses inherit identity-based equals and hashCode unchanged.
 */
package app.event

open class BlankEvent
