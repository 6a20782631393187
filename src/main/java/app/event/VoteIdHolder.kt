/*
 * Holds a single Long id; not a data class, so compares by identity.
 */
package app.event

class VoteIdHolder(val voteID: Long)
