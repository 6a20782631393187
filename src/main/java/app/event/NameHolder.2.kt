package app.event

/**
 * name is non-null and unchecked; an empty string is accepted.
 */
class NameHolder(val name: String)
