package ak.im.module

import ak.im.utils.HttpURLTools
import app.net.RetryInterceptor
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

/**
 * What discovery shares: the key under which the ids of the test discovery nodes are kept, the
 * answer of a server discovery, and [apiCall] for the plain HTTP calls made beside discovery
 * (licence-key blacklist download, report and upload).
 */
class AKCDiscoverGlobal {

    /**
     * Why a discovery failed; code -1 means it did not.
     */
    class DiscoverError(val code: Int, val description: String?)

    /**
     * The answer of a server discovery: the error (code -1 on success) and the server found.
     */
    class DiscoverServerResponse(val error: DiscoverError, val server: Server?)

    companion object {
        const val NODES_IDS_CACHE_KEY = "akc_discover_nodes_ids"

        /**
         * Builds the call base + path. GET sends params as the query; POST sends body as JSON
         * when isJson, else params as a form. retry extra attempts are made on failure; timeout is
         * in seconds; the token goes as X-Access-Token.
         */
        @JvmStatic
        @JvmOverloads
        fun apiCall(
            base: String, path: String, retry: Int, method: String, params: Map<String, Any?>, isJson: Boolean,
            timeout: Long, interceptors: List<Interceptor>, body: String = "", token: String = ""
        ): Call {
            val builder = HttpURLTools.getOkHttpClientBuilder(base, token, false)
            builder.connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
            if (retry > 0) builder.addInterceptor(RetryInterceptor(retry))
            interceptors.forEach { builder.addInterceptor(it) }
            val url = (if (base.endsWith("/")) base else "$base/") + path.removePrefix("/")
            val request = Request.Builder()
            if (token.isNotEmpty()) request.header("X-Access-Token", token)
            if ("GET".equals(method, true)) {
                val httpUrl = HttpUrl.get(url).newBuilder()
                params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v?.toString()) }
                request.url(httpUrl.build()).get()
            } else {
                request.url(url)
                if (isJson) {
                    request.method(method.uppercase(), RequestBody.create(MediaType.get("application/json; charset=utf-8"), body))
                } else {
                    val form = FormBody.Builder()
                    params.forEach { (k, v) -> form.add(k, v?.toString() ?: "") }
                    request.method(method.uppercase(), form.build())
                }
            }
            return builder.build().newCall(request.build())
        }
    }
}
