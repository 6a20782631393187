package app.event

import ak.im.module.User

/**
 * A friend request changed: count is the number of pending requests, user the user concerned
 * (null when none), status the request state (2: the request was accepted).
 */
class FriendRequestEvent(val count: Int, val user: User?, val status: Int)
