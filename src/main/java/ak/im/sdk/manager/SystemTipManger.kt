/*
 * Fetches fraud-warning tip data, caches it in MMKV under "FRAUD:" plus the username, and posts it
 * on the event bus as a SystemFraudTipEvent. querySystemFraudTip either uses tipsData that a
 * caller has already set, or asks the server. The server request includes the update_time from the
 * cached copy, and a successful reply is stored and broadcast. If the request fails while the
 * device has a physical network, the method switches the OSS center host and calls itself again.
 */
package ak.im.sdk.manager

import ak.im.module.SystemFraudTipData
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.GsonUtil
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import android.annotation.SuppressLint
import io.reactivex.schedulers.Schedulers
import app.event.SystemFraudTipEvent
import app.util.NetworkUtils
import network.ApiClientBuilder
import java.util.Locale

class SystemTipManger private constructor() {

    private var fraudTip: SystemFraudTipData? = null

    var tipsData: SystemFraudTipData? = null
    /**
     * Clears only the cached copy for the current username. The fraudTip and tipsData values held
     * in memory are left unchanged.
     */
    fun clearData() {
        AppConfigManager.getInstance().mmkv.putString("FRAUD:" + AppConfigManager.getInstance().username, "")
    }

    private object Holder {
        val INSTANCE = SystemTipManger()
    }

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Holder.INSTANCE
        }
    }

    @SuppressLint("CheckResult")
    fun querySystemFraudTip() {
        val username = AppConfigManager.getInstance().username
        // The preset tipsData path runs only when tipsData is set, isOldServer returns false for
        // the given array, and useNewAnti is on. In every other case the network query below runs.
        if (tipsData != null && !AppConfigManager.getInstance().isOldServer(intArrayOf(12, 8, 109)) && AKCAppConfiguration.useNewAnti()) {
            if (tipsData!!.returnCode == 0) {
                fraudTip = tipsData!!
                AppConfigManager.getInstance().mmkv.putString("FRAUD:" + username, GsonUtil.akGson().toJson(fraudTip))
                EventBusHelper.sendEvent(SystemFraudTipEvent(fraudTip!!))
            }
            // Returns even when returnCode is nonzero, so a failed preset never falls through to a
            // network request.
            return
        }

        val data_ = GsonUtil.akGson().fromJson(AppConfigManager.getInstance().mmkv.getString("FRAUD:" + username, ""), SystemFraudTipData::class.java)
        val baseURL = AppConfigManager.getInstance().ossBaseURL
        val apiClient = ApiClientBuilder(baseURL, false, AkeyChatUtils.isNeedVerifyCertificate(baseURL))
        var lang = Locale.getDefault().language

        Log.i("SystemTipManger", "the language:$lang")

        // Locale.language holds only the language code. For example, "zh" becomes zh-CN, and "fr"
        // or "de" becomes en-US.
        lang = lang.startsWith("zh", ignoreCase = true).let {
            if (it) "zh-CN" else "en-US"
        }
        // Stays 0 when there is no cache or when update_time is not numeric. For example, a
        // non-numeric value makes toLong throw, the exception is swallowed, and the server is
        // asked as if nothing were cached.
        var updateTime: Long = 0
        if (data_ != null && data_.update_time.isNotEmpty()) {
            try {
                updateTime=data_.update_time.toLong()
            }catch (_:java.lang.Exception){
            }
        }
        val m= hashMapOf<String,Any>(
            "product_type" to "luobo",
            "server_id" to EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID,
            "language" to lang,
            "update_time" to  updateTime
        )
        // Because of observeOn(computation), both the map step that persists the result and the
        // subscribe handlers run on a computation thread.
        apiClient.getAKAPI(10)
                .getSystemFraudTip(m)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    Log.i("SystemTipManger", "anti RETURN CODE:" + it.returnCode + "thread:" + Thread.currentThread().name)
                    if (it.returnCode == 0) {
                        fraudTip = it
                        AppConfigManager.getInstance().mmkv.putString("FRAUD:" + username, GsonUtil.akGson().toJson(fraudTip))
                    }
                    it
                }
                .subscribe({
                    if (it.returnCode == 0) {
                        if (fraudTip != null) {
                            EventBusHelper.sendEvent(SystemFraudTipEvent(fraudTip!!))
                        }
                    }
                    // Runs for every reply that arrives, whatever its returnCode.
                    AppConfigManager.getInstance().saveNewOssCenterHost()
                },
                        {
                            Log.e("SystemTipManger", "ERR:" + it.message)
                            it.printStackTrace()
                            if (NetworkUtils.isNetWorkAvailableInPhysical()) {
                                // The query is retried only when the host switch succeeds, so the
                                // retry chain ends once changeNewOssCenterHost returns false.
                                val changeSuccess = AppConfigManager.getInstance().changeNewOssCenterHost()
                                if (changeSuccess) {
                                    querySystemFraudTip()
                                }
                            }
                        })


    }

}
