package app.event

import android.content.Intent

/**
 * 包含了一个Intent实例的事件
 */

class LaunchIntentHolder(val intent:Intent)
