/*
 * Declares an empty open class, so other classes are allowed to extend it.
 */
package app.event

open class BaseEventMarker
