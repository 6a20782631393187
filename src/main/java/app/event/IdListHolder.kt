/*
 * Holds a read-only List of String ids, stored as passed in.
 */
package app.event

class IdListHolder(val id: List<String>)
