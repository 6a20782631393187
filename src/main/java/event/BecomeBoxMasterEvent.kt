package event

/**
 * Posted when I became the master of a box.
 */
class BecomeBoxMasterEvent
