package app.event

/**
 * A tip to show; when tips is null or empty the screen shows its own default text.
 */
class TipsEvent(val tips: String?)
