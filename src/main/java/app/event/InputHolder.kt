/*
 * Holds one immutable String input; no validation is done on it.
 */
package app.event

class InputHolder(val input: String)
