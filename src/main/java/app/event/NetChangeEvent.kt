package app.event

/**
 * Posted when the network changed; the session list shows the state.
 */
class NetChangeEvent
