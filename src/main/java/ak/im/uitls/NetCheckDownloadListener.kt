/*
 * A download callback whose methods do nothing except onRecvProgress, which returns false for
 * every progress update.
 */
package ak.im.uitls

import ak.im.handler.DownloadCallback

class NetCheckDownloadListener internal constructor() : DownloadCallback {
    override fun receiveFileName(fileName: String?) {
    }

    override fun onRecvResult(isSuccess: Boolean, e: String?, format: String?) {
    }

    override fun onRecvProgress(cur: Long, total: Long, url: String?): Boolean {
        return false
    }

}
