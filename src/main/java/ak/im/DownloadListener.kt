/*
 * Implements DownloadCallback by logging the received file name; results are ignored and progress
 * reporting always returns false.
 */
package ak.im

import ak.im.utils.Log
import ak.im.handler.DownloadCallback

class DownloadListener internal constructor() : DownloadCallback {

    override fun onRecvResult(success: Boolean, msg: String?, url: String?) {

    }

    override fun receiveFileName(fileName: String?) {
        Log.i("FeedBackActivity", "name is ${fileName}")
    }

    override fun onRecvProgress(progress: Long, max: Long, msg: String?): Boolean {


        return false
    }
}
