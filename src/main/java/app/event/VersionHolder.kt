/*
 * Open class carrying one read-only String for subclasses to build on.
 */
package app.event

open class VersionHolder(val ver: String)
