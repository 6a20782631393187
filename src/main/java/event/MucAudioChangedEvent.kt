package event

/**
 * Posted when the group audio setting changed; the group screen refreshes.
 */
class MucAudioChangedEvent
