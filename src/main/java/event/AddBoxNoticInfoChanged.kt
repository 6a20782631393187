package event

/**
 * Posted when the box notice information changed.
 */
class AddBoxNoticInfoChanged
