package app.event

import android.app.Activity

/**
 * 结束其他同名的Activity
 */
data class FinishOtherSameNameActivityEvent(val activity: Activity)
