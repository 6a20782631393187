package app.event

/**
 * Posted when the satellite link connected.
 */
class SatelliteConnectedEvent
