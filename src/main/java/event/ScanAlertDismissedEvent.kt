package event

/**
 * Posted when the alert after a scan was dismissed.
 */
class ScanAlertDismissedEvent
