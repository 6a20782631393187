package app.event

/**
 * Posted after my phone number or its visibility changed.
 */
class PhoneChangedEvent
