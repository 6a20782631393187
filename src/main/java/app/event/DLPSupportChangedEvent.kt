package app.event

/**
 * Posted when DLP support was switched; support is the new state.
 */
class DLPSupportChangedEvent(support: Boolean) : SupportFlag(support)
