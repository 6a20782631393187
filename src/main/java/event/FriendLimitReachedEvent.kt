package event

/**
 * Posted when adding a friend failed because the friend limit is reached.
 */
class FriendLimitReachedEvent
