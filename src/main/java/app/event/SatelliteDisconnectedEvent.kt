package app.event

/**
 * Posted when the satellite link dropped.
 */
class SatelliteDisconnectedEvent
