package event

/**
 * Posted when I am no longer the master of a box.
 */
class CancelBoxMasterEvent
