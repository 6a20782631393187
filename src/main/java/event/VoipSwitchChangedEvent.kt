package event

/**
 * Posted after the voice-call switch changed.
 */
class VoipSwitchChangedEvent
