package event

import ak.im.module.User

/**
 * Carries a user whose information (labels) changed; the reference is kept as given.
 */
class UserEvent(val user: User)
