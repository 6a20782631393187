package app.event

/**
 * Posted when the customer-service account changed.
 */
class CustomServiceChangedEvent
