package app.event

/**
 * Posted when feedback support was switched; the session list is rebuilt.
 */
class ChangeSupportFeedbackEvent
