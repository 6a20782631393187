/*
 * Open class holding one immutable String that subclasses inherit.
 */
package app.event

open class UrlHolder(val url: String)
