/*
 * Final class with no fields; it conveys only its type.
 */
package app.event

class VoidEvent
