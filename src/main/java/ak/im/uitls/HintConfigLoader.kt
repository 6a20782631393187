/*
 * Downloads a JSON hint map over HTTPS and puts it in AKCAppConfiguration.hintConfig. If the
 * "configdebug" flag is set, it uses the dev file instead. hintConfigSuccess is set only after the
 * map is stored. Any failure is logged and leaves that flag as it was.
 */
package ak.im.uitls

import ak.db.KeyValueStorage
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import com.google.gson.Gson
import org.jetbrains.anko.AnkoAsyncContext

internal object HintConfigLoader : (AnkoAsyncContext<AKCAppConfiguration>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<AKCAppConfiguration>) {
        try {
            var fileurl =
                "https://assets.example/banner/client_banner.json"
            if (KeyValueStorage.KV().getBoolean("configdebug", false)) {
                fileurl =
                    "https://assets.example/banner/dev_client_banner.json"
            }
            Log.d("AKCAppConfiguration", "fileurl:$fileurl")

            val bytesFromHttpsUrl = HttpURLTools.getBytesFromHttpsUrl(
                fileurl,
                3000, null, null
            )
            val getFromHint: String = String(bytesFromHttpsUrl, Charsets.UTF_8)
            Log.i("AKCAppConfiguration", "getFromHint is $getFromHint")
            // The clear runs before the JSON is parsed in the next line. Malformed JSON therefore
            // leaves hintConfig empty, with hintConfigSuccess unchanged.
            AKCAppConfiguration.hintConfig.clear()
            AKCAppConfiguration.hintConfig.putAll(Gson().fromJson<Map<String, Any>>(getFromHint, Map::class.java))
            AKCAppConfiguration.hintConfigSuccess = true
        } catch (e: Throwable) {
            Log.e("AKCAppConfiguration", "bannner e:${e.message}")
        }
    }
}
