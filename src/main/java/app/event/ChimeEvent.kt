/*
 * Stateless class whose only distinguishing trait is its type, not any value.
 */
package app.event

class ChimeEvent
