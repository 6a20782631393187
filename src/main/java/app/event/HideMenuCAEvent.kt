package app.event

/**
 * Asks the main screen to hide the certificate entry of its menu.
 */
class HideMenuCAEvent
