package event

/**
 * Posted after the licence information was loaded.
 */
class LicenseInfoLoadedEvent
