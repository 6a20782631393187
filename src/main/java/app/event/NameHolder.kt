package app.event

/**
 * Holds a name string as given, fixed at construction.
 */
class NameHolder(val name: String) {
}
