/*
 * Holds a single Long id; compared by reference since not a data class.
 */
package app.event

class ReviewIdHolder(val reviewID: Long)
