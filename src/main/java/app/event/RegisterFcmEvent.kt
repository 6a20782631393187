package app.event

/**
 * Asks the main screen to register with Firebase push.
 */
class RegisterFcmEvent
