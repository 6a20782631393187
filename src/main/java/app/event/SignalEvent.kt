/*
 * Empty final class; carries nothing beyond its type.
 */
package app.event

class SignalEvent
