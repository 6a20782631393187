package app.event

/**
 * Posted when the workflows changed; support asks the workspace to reload them by force.
 */
class WorkflowChangedEvent(support: Boolean) : SupportFlag(support)
