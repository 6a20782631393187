package event

import ak.im.module.User
import app.event.BaseEventMarker

/**
 * Carries a user whose information (labels) changed; the reference is kept as given. As a
 * BaseEventMarker it makes the profile screen show the user again.
 */
class UserEvent(val user: User) : BaseEventMarker()
