/*
 * Declares an empty class whose instances hold no state at all.
 */
package app.event

class ConnectionResetEvent
