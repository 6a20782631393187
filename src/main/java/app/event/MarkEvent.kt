/*
 * Carries no data; a receiver can only act on its type.
 */
package app.event

class MarkEvent
