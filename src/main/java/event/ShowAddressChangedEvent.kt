package event

/**
 * Posted when the show-address setting of a group changed.
 */
class ShowAddressChangedEvent
