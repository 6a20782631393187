/*
 * Loads the client configuration in three stages. First it restores the cached config map from
 * key-value storage, fetches a fresh map over HTTPS and writes the result back to the cache. Next
 * it starts a background download of the netCheck page into the global cache and loads the country
 * list. Finally it waits up to 30 seconds for the shared canDealLan flag and holds it while it
 * works on language resources. It downloads every language whose hash differs from the local
 * record, saves the list and reinitialises the app with the current locale if anything changed.
 * Then it releases the flag.
 */
package ak.im.uitls

import ak.application.AKApplication
import ak.db.KeyValueStorage
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocaleManager
import app.AppContextHolder
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import app.net.FileDownloader
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import java.io.File

internal object NetCheckConfigLoader : (AnkoAsyncContext<AKCAppConfiguration>) -> Unit {

     override fun invoke(context: AnkoAsyncContext<AKCAppConfiguration>) {
        try {
            // The map cached by the previous run is merged in, not used to replace config. This
            // gives the getters values even when the network fetch below fails.
            KeyValueStorage.KV().getString("AKCAppConfiguration1", "").apply {
                if (this.isNotEmpty()) {
                    val map =
                        Gson().fromJson<MutableMap<String, Any>>(this, Map::class.java)
                    if (map.isNotEmpty()) {
                        AKCAppConfiguration.config.putAll(map)
                    }
                }
            }

            var fileurl =
                "https://assets.example/apollo/android_client_${AppConfigManager.getInstance().bigVersion}.json"
            if (KeyValueStorage.KV().getBoolean("configdebug", false)) {
                fileurl =
                    "https://assets.example/apollodev/android_client_${AppConfigManager.getInstance().bigVersion}.json"
            }
            Log.d("AKCAppConfiguration", "fileurl:$fileurl")
            // A null response skips the update, and so does an empty map. In both cases the
            // restored values stay in config.
            HttpURLTools.getBytesFromHttpsUrl(
                fileurl,
                3000, null, null
            )?.apply {
                val map = Gson().fromJson<MutableMap<String, Any>>(
                    String(
                        this,
                        Charsets.UTF_8
                    ), Map::class.java
                )
                if (map.isNotEmpty()) {
                    AKCAppConfiguration.config.clear()
                    AKCAppConfiguration.config.putAll(map)
                }
            }
            // This write runs even when the fetch returned nothing, so the cache then holds
            // whatever config currently contains.
            KeyValueStorage.KV()
                .putString(
                    "AKCAppConfiguration1",
                    Gson().toJson(AKCAppConfiguration.config)
                )
            HttpURLTools.initOssServerHosts(null)
            AKCAppConfiguration.isConfiged = true
            val netCheckUrl = AKCAppConfiguration.netCheck
            // The observer gets this holder rather than a plain String, and it reads element when
            // the download reports a result.
            val ref: Ref.ObjectRef<String> = Ref.ObjectRef()
            ref.element = "${FileUtil.getGlobalCachePath()}${FileUtil.getFileName(netCheckUrl)}"
            val file = File(ref.element)
            Log.debug(
                "AKCAppConfiguration",
                "save path is ${ref.element},\n ${FileUtil.getGlobalCachePath()}${FileUtil.getFileName(
                    netCheckUrl
                )}"
            )
            // If netCheck is empty, no download starts, although the path above has already been
            // built.
            if (netCheckUrl.isNotEmpty()) {
                val fileDownloader =
                    FileDownloader(netCheckUrl, NetCheckDownloadListener())
                fileDownloader.startDownloadFile(
                    file,
                    NetCheckDownloadObserver(
                        file,
                        ref
                    )
                )
            }
            val countryDownloadUrl = AKCAppConfiguration.countryDownloadUrl
            Log.d("AKCAppConfiguration", "countryUrl:$countryDownloadUrl")
            HttpURLTools.getBytesFromHttpsUrl(
                countryDownloadUrl,
                3000, null, null
            )?.apply {
                val parseObject = JSON.parseObject(String(this, Charsets.UTF_8))
                Log.debug("AKCAppConfiguration", "country json is $parseObject")
                // Each value is cast to a list, and a value that is not a list throws into the
                // catch below, which skips setCountryBean. Because forEach yields Unit, let runs
                // whenever parseObject is non-null.
                parseObject?.values?.forEach { it ->
                    it as MutableList<MutableList<String>>
                }?.let {
                    AppConfigManager.getInstance().setCountryBean(parseObject)
                }
            }
        } catch (e: Exception) {
            Log.e("AKCAppConfiguration", "e:${e.message}")
            AKCAppConfiguration.isConfiged = true
        }
        Log.d("AKCAppConfiguration", "canDeal:${AKCAppConfiguration.canDealLan}")
        // Wait up to 30 seconds until language resources may be processed
        var waitedSecond = 0
        // Polls once per second, so it gives up after 30 checks, about 30 seconds.
        while (!AKCAppConfiguration.canDealLan && waitedSecond < 30) {
            waitedSecond++
            try {
                Thread.sleep(1000)
            } catch (e: Throwable) {
            }
        }
        // On timeout the method returns without changing canDealLan.
        if (!AKCAppConfiguration.canDealLan) {
            return
        }
        try {
            AKCAppConfiguration.canDealLan = false
            val lngPatch = AKCAppConfiguration.lngPatch.apply {
                Log.d("AKCAppConfiguration", "xyzNewLan lngPatch:${this?.isEmpty()}")
            }
            if (lngPatch?.isNotEmpty() == true) {
                var mychanged = false
                lngPatch?.forEachIndexed { index, lanResourceData ->
                    Log.i("AKCAppConfiguration", "xyzNewLan patch:$lanResourceData")
                    val local =
                        AppConfigManager.getInstance().getLanResourceDatas().firstOrNull { it.lng_code == lanResourceData.lng_code }
                    // A resource is downloaded only if it is missing locally or its hash differs.
                    // For example, local hash "a" against patch hash "b" triggers a download,
                    // while equal hashes skip the entry.
                    if (local == null || local.hash != lanResourceData.hash) {
                        val instance = AKCAppConfiguration
                        if (instance.downloadLanResource(
                                lanResourceData.lng_resource,
                                FileUtil.getLangResourceFilePathN(
                                    lanResourceData.lng_code,
                                    AppContextHolder.get()
                                )
                            )
                        ) {
                            // The OEM file is optional, and an empty value means the main resource
                            // is enough. If an OEM file is listed and fails to download, the entry
                            // is skipped and its record is not updated, even though the main file
                            // was already written.
                            if (lanResourceData.lng_resource_oem.isNullOrEmpty()) {
                            } else if (!instance.downloadLanResource(
                                    lanResourceData.lng_resource_oem,
                                    FileUtil.getLangResourceFilePathO(
                                        lanResourceData.lng_code,
                                        AppContextHolder.get()
                                    )
                                )
                            ) {
                                Log.e(
                                    "AKCAppConfiguration",
                                    "xyzNewLan downloadLanResource oem failed"
                                )
                                return@forEachIndexed
                            }
                            // An existing entry is replaced at its index, which keeps the list
                            // order. A new language is appended.
                            if (local != null) {
                                val replaceIndex =
                                    AppConfigManager.getInstance().getLanResourceDatas()
                                        .indexOfFirst { it.lng_code == lanResourceData.lng_code }
                                if (replaceIndex != -1) {
                                    AppConfigManager.getInstance()
                                        .getLanResourceDatas()[replaceIndex] = lanResourceData
                                }
                            } else {
                                AppConfigManager.getInstance().getLanResourceDatas()
                                    .add(lanResourceData)
                            }
                            // The list is saved after each successful entry, so earlier updates
                            // persist if a later entry throws.
                            AppConfigManager.getInstance().saveLanResourceData()
                            mychanged = true
                        } else {
                            Log.e("AKCAppConfiguration", "xyzNewLan downloadLanResource failed")
                        }
                    }
                }
                // The list is applied and the app reinitialised once, after all entries, and only
                // if at least one entry changed.
                if (mychanged) {
                    AppConfigManager.getInstance()
                        .setLanResourceDatas(AppConfigManager.getInstance().getLanResourceDatas())
                    val locale = LocaleManager.getInstance(null).currentLocale
                    AKApplication.Companion.reInit(locale)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("AKCAppConfiguration", "xyzNewLan init LanResource failed,e is ${e.message}")
        }
        // This also runs after the catch above, so the flag is released even when the language
        // update fails.
        AKCAppConfiguration.canDealLan = true
    }
}
