package app.event

/**
 * Sticky: asks the main screen to request the microphone permission.
 */
class RequestAudioEvent
