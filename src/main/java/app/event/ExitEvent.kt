/*
 * An empty class whose instances carry no data and compare by identity.
 */
package app.event

class ExitEvent {
}
