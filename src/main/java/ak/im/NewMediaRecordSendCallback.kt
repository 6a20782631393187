/*
 * Callback that returns the video and thumbnail paths as an OK result, then closes the activity
 * given at construction; the invoked argument is ignored.
 */
package ak.im

import android.app.Activity.RESULT_OK
import android.content.Intent

class NewMediaRecordSendCallback(private val activity: NewMediaRecordActivity) : Function1<NewMediaRecordActivity, Unit> {
    override fun invoke(p1: NewMediaRecordActivity) {
        val intent = Intent()
        intent.putExtra("video_path_key", activity.getPath())
        intent.putExtra("video_thumb_key", activity.getThumbPath())

        activity.setResult(RESULT_OK, intent)
        activity.finish()
    }

}
