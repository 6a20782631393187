package app.event

/**
 * Posted when the feedback master changed; the session list is rebuilt.
 */
class ChangeFeedbackMasterEvent
