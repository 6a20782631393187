package event

/**
 * Carries the name of a group whose members changed; fixed at construction.
 */
class GroupChangeEvent(val name: String)
