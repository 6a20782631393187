package app.event

/**
 * Holds a name string as given, fixed at construction.
 * name is non-null and unchecked; an empty string is accepted.
 */
class NameHolder(val name: String) {
}
