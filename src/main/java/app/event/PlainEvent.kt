/*
 * Stateless class whose instances are told apart only by identity.
 */
package app.event

class PlainEvent
