package app.event

/**
 * Carries the name of a group whose information changed; fixed at construction.
 */
class NameHolder2(val name: String)
