/*
 * Wraps a single immutable String; equality is by reference.
 */
package app.event

class StringValueHolder(val s: String)
