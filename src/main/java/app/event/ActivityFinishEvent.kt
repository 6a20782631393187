package app.event

import android.app.Activity

/**
 * Asks an activity to close; the named activity itself stays open.
 */
class ActivityFinishEvent(val activity: Activity)
