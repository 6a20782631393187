package app.event

/**
 * Posted when a feedback session starts.
 */
class FeedbackStartEvent
