package app.event

import android.content.Intent

/**
 * tip:携带一个intent
 */

class StartIntentHolder(val intent: Intent)
