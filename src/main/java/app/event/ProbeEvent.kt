/*
 * Open empty class; subclasses inherit its type and add their own fields.
 */
package app.event

open class ProbeEvent
