package app.event

/**
 * Posted when pulling the feedback sessions finished; come names who asked for it.
 */
class PullFeedbackSessionFinishEvent(val come: String)
