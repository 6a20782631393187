package event

/**
 * Posted when handling a scanned or shared content failed.
 */
class UGCHandleFailedEvent
