package app.event

/**
 * Posted when the customer bot was shown or hidden; the session list reloads.
 */
class ShowOrHideCustomerBotEvent
