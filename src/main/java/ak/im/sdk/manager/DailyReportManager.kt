/*
 * Builds a parameter map of device and app facts and sends it once per calendar day as a daily
 * report, plus an update report when a cached update strategy matches the running version.
 * postStatistics gathers values on a background thread, then on the main thread adds certificate
 * validity and passes the map to the daily and update reporters. When
 * AKCAppConfiguration.instance.reportOldStats() is true, postStatisticsOld also runs and posts a
 * differently keyed map to the count server over HTTP, retrying on 5xx replies. Progress is kept
 * in AppConfigManager: lastDailyReportTime guards the daily report and the cached update strategy
 * guards the update report.
 */
package ak.im.sdk.manager

import ak.application.AKApplication
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.TimeUtils2
import android.annotation.SuppressLint
import android.os.Build
import app.AppContextHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import network.ApiClientBuilder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale

/**
 * Description:统计信息的每日上传
 */
class DailyReportManager private constructor() {
    var reportTime: Long = TimeUtils2.rightTime

    /**
     * Retry counter for the old daily request. It lives on the singleton, so it carries over
     * between postStatistics calls and only goes back to zero after a 200 reply.
     */
    private var failCount = 0
    private var oldFailCount = 0

    @SuppressLint("CheckResult")
    private fun reportDailyStats(map: HashMap<String, String>) {
        val currentTime = TimeUtils2.rightTime
        val lastReportTime = AppConfigManager.getInstance().lastDailyReportTime
        // Same-day guard: lastDailyReportTime is compared with the current time, so a second call
        // on the same day returns before anything is logged or sent.
        if (TimeUtils2.isTheSameDay(currentTime, lastReportTime)) {
            Log.i("DailyReportManager", "today has daily reported already, return.")
            return
        }
        map["t"] = "2"

        AKCCheckPoint.aliyunLog(map,AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_DALY.value)
        // When old stats are off, the day is marked as reported here, right after the log call.
        // Otherwise the timestamp is written only by the old path when its request gets a 200
        // reply.
        if (!AKCAppConfiguration.instance.reportOldStats()) {
            //不再上报旧日志后需要就地更新本地保存时间
            AppConfigManager.getInstance().lastDailyReportTime = TimeUtils2.rightTime
        }
        AkeyChatUtils.reportNotifySetting()
    }

    @SuppressLint("CheckResult")
    private fun reportDailyStatsOld(map: HashMap<String, String>) {
        val currentTime = TimeUtils2.rightTime
        val lastReportTime = AppConfigManager.getInstance().lastDailyReportTime
        // Uses the same lastDailyReportTime guard as the new path, so a day counts as reported
        // once either path has written the timestamp.
        if (TimeUtils2.isTheSameDay(currentTime, lastReportTime)) {
            Log.i("DailyReportManager", "today has daily reported already, return.")
            return
        }
        map["type"] = "2"
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // failCount updates in both callbacks therefore happen on the main thread.
        ApiClientBuilder(AppConfigManager.getCountServerURL(), false, false)
                .getAKAPI(10)
                .postStatistics(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ br ->
                    val retCode = br.returnCode
                    if (200 == retCode) {
                        AppConfigManager.getInstance().lastDailyReportTime = TimeUtils2.rightTime
                        failCount = 0
                        Log.i("DailyReportManager", "report succeed, type is: daily")
                    } else {
                        Log.i("DailyReportManager", "report failed, times: ${failCount+1}" + ", type is: daily" + "msg: ${br.description}")
                        // Only 5xx replies are retried, by calling this method again with the same
                        // map. Trace: the first failure moves failCount from 0 to 1 and retries,
                        // and the second moves it from 1 to 2 and retries. The third sees 2 and
                        // stops, so there are at most three attempts.
                        if (br.returnCode in 500..599) {
                            if (failCount < 2) {
                                ++failCount
                                reportDailyStatsOld(map)
                            }
                        }
                    }
                }, {
                    it.printStackTrace()
                    Log.e("DailyReportManager", "daily report error:" + it.localizedMessage)
                    // A transport error counts toward failCount but is not retried.
                    ++failCount

                })
    }

    @SuppressLint("CheckResult")
    private fun reportUpdateStats(map: HashMap<String, String>) {
        val updateBean = AppConfigManager.getInstance().cachedUpdateStrategy
        if (updateBean == null) {
            Log.i("DailyReportManager", "don't need to report update, return.")
            return
        }
        val version = AppConfigManager.getInstance().version
        // Reports only when compareVersion(version, lastVersion) is greater than zero and
        // compareVersion(version, targetVersion) is zero. A version equal to targetVersion passes
        // the second test, and any other version returns here.
        if (!(UpdateManager.UpdateHelper.instance.compareVersion(version, updateBean.lastVersion) > 0 &&
                        UpdateManager.UpdateHelper.instance.compareVersion(version, updateBean.targetVersion) == 0)
        ) {
            Log.i("DailyReportManager", "don't need to report update, return.")
            return
        }

            // The map is shared with reportDailyStats, which has already set "t" to "2" and handed
            // the map on. This overwrites "t" and adds the strategy id for the update log.
            map["t"] = "1"
            map["upid"]=updateBean.upgradeStrategyId.toString()

        AKCCheckPoint.aliyunLog(map,AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_DALY.value)
        // When old stats are off, the cached strategy is cleared right away, so later calls stop
        // at the null check. Otherwise only a 200 reply in reportUpdateStatsOld clears it.
        if (!AKCAppConfiguration.instance.reportOldStats()) {
            //不再上报旧日志后需要就地清除缓存的升级策略
            AppConfigManager.getInstance().cacheUpdateStrategy(null)
        }
    }

    @SuppressLint("CheckResult")
    private fun reportUpdateStatsOld(map: HashMap<String, String>) {
        val updateBean = AppConfigManager.getInstance().cachedUpdateStrategy
        if (updateBean == null) {
            Log.i("DailyReportManager", "don't need to report update, return.")
            return
        }
        val version = AppConfigManager.getInstance().version
        if (!(UpdateManager.UpdateHelper.instance.compareVersion(version, updateBean.lastVersion) > 0 &&
                        UpdateManager.UpdateHelper.instance.compareVersion(version, updateBean.targetVersion) == 0)
        ) {
            Log.i("DailyReportManager", "don't need to report update, return.")
            return
        }

        map["type"] = "1"
        map["upgrade_strategy_id"] = updateBean.upgradeStrategyId.toString()
        // Uses oldFailCount rather than failCount, so update retries and daily retries are counted
        // apart. The rule is otherwise the same: at most two retries on 5xx, and a reset only on
        // 200.
        ApiClientBuilder(AppConfigManager.getCountServerURL(), false, false)
                .getAKAPI(10)
                .postStatistics(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ br ->
                    val retCode = br.returnCode
                    if (200 == retCode) {
                            AppConfigManager.getInstance().cacheUpdateStrategy(null)
                        oldFailCount = 0
                        Log.i("DailyReportManager", "report succeed, type is: updated")
                    } else {
                        Log.i("DailyReportManager", "report failed, times:${oldFailCount+1} type is: updated" + "msg: ${br.description}")
                        if (br.returnCode in 500..599) {
                            if (oldFailCount < 2) {
                                ++oldFailCount
                                reportUpdateStatsOld(map)
                            }
                        }
                    }
                }, {
                    it.printStackTrace()
                    ++oldFailCount
                    Log.e("DailyReportManager", "updated report error:" + it.localizedMessage)
                })
    }
    @SuppressLint("CheckResult")
    fun postStatistics() {
        // The old reporter only starts its own background work here. It is not awaited, so the two
        // paths run independently of each other.
        if (AKCAppConfiguration.instance.reportOldStats()) {
            postStatisticsOld()
        }
        val lan = AkeyChatUtils.getLan(true)
        AppConfigManager.getInstance().run {
            val serverId = getmEnterpriseCfg().getCurrentEnterpriseInfo()?.enterpriseID ?: ""

            // Property reads and the Play Services check run off the main thread, and the code
            // then switches to uiThread for the certificate step.
            this@DailyReportManager.doAsync {

                // 用以拼接 d3
                val dBrand = Build.BRAND.lowercase(Locale.getDefault())
                var dRomName = ""
                var dRomVersion = ""
                // Branches on the push type reported by AKApplication, not on Build.BRAND. Any
                // unmatched type leaves dRomVersion empty and names the ROM "Others".
                when (AKApplication.getRealPushType()) {
                    "xiaomi" -> {
                        dRomName = "XiaoMi"
                        dRomVersion = getPropValue("ro.miui.ui.version.name")
                    }
                    "huawei" -> {
                        dRomName = "Huawei"
                        dRomVersion = getPropValue("hw_sc.build.platform.version")
                        if (dRomVersion.isEmpty()) {
                            dRomVersion = getPropValue("ro.build.version.emui")
                        } else {
                            dRomVersion = "HarmonyOS-" + dRomVersion
                        }
                    }
                    "oppo" -> {
                        dRomName = "OPPO"
                        dRomVersion = getPropValue("ro.build.version.oplusrom")
                    }
                    "vivo" -> {
                        dRomName = "VIVO"
                        dRomVersion = getPropValue("ro.vivo.os.version")
                    }
                    "meizu" -> {
                        dRomName = "Meizu"
                        dRomVersion = getPropValue("ro.build.display.id")
                    }
                    else -> dRomName = "Others"
                }

                // The brand prefix is added only when some ROM version was found, so the empty
                // case can be caught by the d3 fallback.
                if (dRomVersion.isNotEmpty()) {
                    dRomVersion = "$dBrand-$dRomVersion"
                }

                // The FCM flag in mmkv replaces only the ROM name and leaves dRomVersion, and
                // therefore d3, unchanged.
                if (AppConfigManager.getInstance().mmkv.getBoolean("is_fcm_push",false)) {
                    //FCM模式下
                    dRomName = "FCM"
                }
                //googlePlayService
                val ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.get())
                // "1" only for ConnectionResult.SUCCESS. Any other availability code, such as a
                // missing or outdated service, gives "0".
                val gms = if (ret == ConnectionResult.SUCCESS) {"1"} else {"0"}
                // For d3, an empty dRomVersion falls back to "android-" plus the
                // ro.build.version.release value, for example "android-12".
                val params = hashMapOf(
                        "lang" to lan,
                        "sv" to Build.VERSION.RELEASE,
                        "d1" to getPropValue("ro.product.manufacturer"),
                        "d2" to getPropValue("ro.build.product"),
                        "d3" to if (dRomVersion.isEmpty()) "android-" +getPropValue("ro.build.version.release") else dRomVersion,
                        "d4" to getPropValue("ro.product.locale"),
                        "d5" to getPropValue("ro.product.cpu.abi"),
                        "d6" to dRomName,
                        "d7" to gms
                )

                // 在主线程中读取证书有效期
                uiThread {
                    val certDate = AkeyChatX509PrivateCA.mtlsValidity()
                    certDate?.let {
                        // Both bounds are added only when mtlsValidity returns exactly two
                        // entries. On null or any other size, the map goes out without them.
                        if (it.size == 2){
                            params["ex1"] = it[0]
                            params["ex2"] = it[1]
                        }
                    }
                    // The daily call runs first on the same map, so it sees "t" as "2" before
                    // reportUpdateStats sets it to "1" and adds "upid".
                    reportDailyStats(params)
                    reportUpdateStats(params)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun postStatisticsOld() {
        val lan = AkeyChatUtils.getLan(true)
        AppConfigManager.getInstance().run {
            val serverId = getmEnterpriseCfg().getCurrentEnterpriseInfo()?.enterpriseID ?: ""

            this@DailyReportManager.doAsync {

                // 用以拼接 rom
                val dBrand = Build.BRAND.lowercase(Locale.getDefault())
                var dRomVersion = ""
                // This branch has no else. The order also differs from the new path, and OPPO
                // falls back to the older opporom key when oplusrom is empty.
                when (AKApplication.getRealPushType()) {
                    "huawei" ->{
                        dRomVersion = getPropValue("hw_sc.build.platform.version")
                        if (dRomVersion.isEmpty()) {
                            dRomVersion = getPropValue("ro.build.version.emui")
                        } else {
                            dRomVersion = "HarmonyOS-" + dRomVersion
                        }
                    }
                    "oppo" -> {
                        dRomVersion = getPropValue("ro.build.version.oplusrom")
                        if (dRomVersion.isEmpty()){
                            dRomVersion = getPropValue("ro.build.version.opporom")
                        }
                    }
                    "xiaomi" ->{
                        dRomVersion = getPropValue("ro.miui.ui.version.name")
                    }
                    "vivo" -> {
                        dRomVersion = getPropValue("ro.vivo.os.version")
                    }
                    "meizu" ->{
                        dRomVersion = getPropValue("ro.build.display.id")
                    }
                }

                if (dRomVersion.isNotEmpty()) {
                    dRomVersion = "$dBrand-$dRomVersion"
                }

                // Unlike the new map, this one carries the app version, server id, login uuid and
                // username. serverId falls back to "" when no enterprise is current.
                val params = hashMapOf(
                        "current_version" to version,
                        "product_type" to "luobo",
                        "device_system" to "android",
                        "device_version" to Build.VERSION.RELEASE,
                        "device_language" to lan,
                        "server_id" to serverId,
                        "serial_number" to getmLoginCfg().uuid,
                        "user_id" to username,
                        "manufacturer" to getPropValue("ro.product.manufacturer"),
                        "brand" to getPropValue("ro.build.product"),
                        "rom" to if (dRomVersion.isEmpty()) "android-" +getPropValue("ro.build.version.release") else dRomVersion,
                        "cpu" to getPropValue("ro.product.cpu.abi"),
                        "area_code" to getPropValue("ro.product.locale")
                )

                // 在主线程中读取证书有效期
                uiThread {
                    val certDate = AkeyChatX509PrivateCA.mtlsValidity()
                    certDate?.let {
                        if (it.size == 2){
                            params["not_before"] = it[0]
                            params["not_after"] = it[1]
                        }
                    }
                    // The daily request gets its own copy of the map. The daily one sets "type" to
                    // "2" and the update one sets it to "1".
                    reportDailyStatsOld(HashMap(params))
                    // The update request keeps the original map and writes its own "type" and
                    // "upgrade_strategy_id" into it.
                    reportUpdateStatsOld(params)
                }
            }
        }
    }


    /**
     * The holder object is initialized on first access. Together with the private constructor and
     * the lazy delegate, this gives one shared instance whose counters persist for the whole
     * process.
     */
    private object InstanceHolder {
        val INSTANCE = DailyReportManager()
    }

    companion object {
        val instance: DailyReportManager by lazy { InstanceHolder.INSTANCE }
    }
}
