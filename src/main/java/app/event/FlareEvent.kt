/*
 * Empty final class; instances differ only by identity, never by content.
 */
package app.event

class FlareEvent
