/*
 * Reads a parcelable Intent, a timestamp and an optional string from the launching Intent's
 * extras, and registers the activity with EventBusHelper on create.
 */
package ak.im.ui.activity

import ak.im.utils.EventBusHelper
import ak.im.utils.Log

import android.content.Intent
import android.os.Bundle

class AxtLauncherActivity:OldActivity() {
    var jumpIntent:Intent? = null
    var hwData:String? = null
    var timestamp:Long = 0
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Log.i("axa","oncreate")

        EventBusHelper.register(this)

        jumpIntent = intent.getParcelableExtra("anVtcF9pbnRlbnQ=")
        // The timestamp key is the Intent key with "time" appended; it defaults to 0 when absent.
        timestamp = intent.getLongExtra("anVtcF9pbnRlbnQ=time",0)
        Log.i("AxtLauncherActivity","set time is $timestamp")
        hwData = intent.getStringExtra("hwData")
    }
}
