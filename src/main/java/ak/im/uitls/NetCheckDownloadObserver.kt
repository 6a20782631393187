/*
 * Receives the result of the netCheck download. On each result it logs whether the file exists and
 * stores the path held in ref as the netCheck HTML. Errors are only logged.
 */
package ak.im.uitls

import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.Log
import kotlin.jvm.internal.Ref
import observer.ResultObserver
import java.io.File

class NetCheckDownloadObserver internal constructor(private val file: File, private val ref: Ref.ObjectRef<String>) : ResultObserver<Any>() {
        override fun onNext(t: Any) {
            Log.i("AKCAppConfiguration", "download result is ${file.exists()}")
            AppConfigManager.getInstance().setNetCheckHtml(ref.element)
        }

        override fun onError(e: Throwable) {
            Log.e("AKCAppConfiguration", "download netCheckUrl failed,reason is ${e.message}")
        }

    }
