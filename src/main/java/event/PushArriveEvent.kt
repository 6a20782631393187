package event

/**
 * Posted when a push message arrived while the core service runs; come names the callback.
 */
class PushArriveEvent(val come: String)
