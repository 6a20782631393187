package event

/**
 * Posted when the one-key-login request has been answered.
 */
class IqResponseUtil
