package ak.application

import ak.im.handler.UploadGroupAvatarHandler
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocaleManager
import ak.im.utils.StringResUtils
import ak.push.AKPushManager
import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.ActionRes
import app.AppContextHolder
import app.event.ToastEventFactory
import app.util.ServerResources
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import push.PushHelper
import support.PhoneBrands
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Application. onCreate keeps the application context (AppContextHolder), starts MMKV
 * before anything reads the configuration, loads the server-provided strings for the current
 * language, starts push (AKPushManager.initPush: the phone maker's push platform and its token),
 * shows the toasts asked for by ToastEventFactory events, and from then on tracks the open
 * activities (oldest first, the last resumed at the end), telling the server as the app comes to the
 * front or leaves it (AKPushManager.goChat / goAway). The companion holds the process-wide
 * state that screens and managers read.
 */
open class AKApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appCreateTime = System.currentTimeMillis()
        mainPid = Process.myPid()
        instance = this
        appContext = applicationContext
        AppContextHolder.set(this)
        MMKV.initialize(this)
        isXiaomi = PhoneBrands.isXiaomi()
        registerActivityLifecycleCallbacks(ActivityTracker)
        serverStrings = ServerResources(resources, this)
        serverStrings.init(LocaleManager.getInstance(this).currentLocale)
        AKPushManager.instance.initPush()
        AkeyChatUtils.registerNewReceiver(this, groupAvatarReceiver, IntentFilter(ActionRes.CHANGE_GROUP_INFO))
        if (!EventBus.getDefault().isRegistered(ToastShower)) EventBus.getDefault().register(ToastShower)
    }

    /**
     * Shows the toasts that screens and managers ask for with a ToastEventFactory event (public:
     * EventBus calls it by reflection).
     */
    object ToastShower {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: ToastEventFactory) {
            Toast.makeText(appContext, event.text ?: appContext.getString(event.resId), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A group's new avatar (the file GroupPermissionActivity cropped) is uploaded and set on the
     * group by UploadGroupAvatarHandler, on MessageManager's queue.
     */
    private val groupAvatarReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MessageManager.getInstance().addDBHandler(UploadGroupAvatarHandler(
                intent.getStringExtra("immessage.group.key.group.name"), intent.getStringExtra("immessage.group.key.group.info")))
        }
    }

    /**
     * Stops what keeps talking to the servers before the app exits: the push registration is
     * withdrawn (while the connection is still up), then the XMPP connection is closed.
     */
    fun disconnectXmppRelatedAndMiPush() {
        try {
            AKPushManager.instance.unregisterPush()
        } catch (e: Exception) {
            Log.w(TAG, "unregister push failed: " + e.message)
        }
        XMPPConnectionManager.getInstance().connection?.disconnect()
    }

    /**
     * Readies the screens for exit: every open activity but keep is finished (all of them when
     * keep is null). type says who exits (1 a secure exit from a screen, 2 a forced exit with no
     * screen kept); it is logged.
     */
    fun doPreparedWorkBeforeExit(type: Int, keep: Activity?) {
        Log.i(TAG, "prepare exit, type $type, keep " + keep?.javaClass?.simpleName)
        for (reference in activityList) {
            val activity = reference.get()
            if (activity != null && activity !== keep && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /** Whether every activity but the given one is gone (destroyed). */
    fun isActivitiesDestroyedExceptForActivity(activity: Activity?): Boolean {
        return activityList.none { val a = it.get(); a != null && a !== activity }
    }

    /** How many activities are started (visible); the app is in front while it is above 0. */
    private var startedActivities = 0

    /**
     * Also tells the server whether the app is in front (AKPushManager): back online when the
     * first activity starts, away when the last one stops.
     */
    private object ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityList.add(WeakReference(activity))
        }

        override fun onActivityResumed(activity: Activity) {
            // The last resumed one goes to the end: it is the top activity.
            val reference = activityList.firstOrNull { it.get() === activity } ?: return
            activityList.remove(reference)
            activityList.add(reference)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityList.removeAll { it.get() == null || it.get() === activity }
        }

        override fun onActivityStarted(activity: Activity) {
            if (instance.startedActivities++ == 0) AKPushManager.instance.goChat()
        }

        override fun onActivityStopped(activity: Activity) {
            if (--instance.startedActivities == 0) AKPushManager.instance.goAway()
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        private const val TAG = "AKApplication"
        private const val MAIN_ACTIVITY = "ak.im.ui.activity.MainActivity"
        private val COMPLAIN_ACTIVITIES = setOf("ComplainActivity", "ComplainSubmitActivity")

        private val activityList = CopyOnWriteArrayList<WeakReference<Activity>>()

        lateinit var instance: AKApplication
        lateinit var appContext: Context

        /** The server-provided strings of the current language (see ServerResources). */
        lateinit var serverStrings: ServerResources

        /** The same strings holder; ChangeLanguageActivity re-inits it for a new language. */
        @JvmStatic
        val languageHelper: ServerResources
            get() = serverStrings

        /** When onCreate ran (ms). */
        @JvmField
        var appCreateTime = 0L

        /** The pid of the process that ran onCreate. */
        @JvmField
        var mainPid = 0

        @JvmField
        var isXiaomi = false

        /** Base URL of the report web pages; set by whoever learns it, empty until then. */
        @JvmField
        var baseUrl = ""

        /** The registration id of the push platform, once one is known. */
        @JvmField
        var pushRegistrationId: String? = null

        // Set while the app has sent the user to another app (camera, picker, ...) and waits for
        // its result.
        @JvmField
        var k = false
        @JvmField
        var isPickingPhoto = false
        @JvmField
        var isWaitingResult = false
        @JvmField
        var isSelectingFile = false

        /** Whether a foreground service start was already asked for. */
        @JvmField
        var foregroundServiceRequested = false

        /** Whether the process was started by a VoIP push, or by a tap on a notification. */
        @JvmField
        var startByVoipPush = false
        @JvmField
        var startByNotification = false

        private var appHadLogin = false
        private var firstLogin = true
        private var bnOffLine = false
        private var currentChatUser: String? = null

        /** Reloads the server strings for this locale when their file changed. */
        fun reInit(locale: Locale?) {
            serverStrings.reInit(locale)
        }

        /** The resources to read strings from: the server strings holder once loaded. */
        @JvmStatic
        fun getResourceForString(): Resources =
            if (::serverStrings.isInitialized) serverStrings else appContext.resources

        @JvmStatic
        fun getActivityList(): List<WeakReference<Activity>> = activityList

        /** The last resumed activity still open; null when there is none. */
        @JvmStatic
        fun getTopActivity(): Activity? =
            activityList.reversed().firstNotNullOfOrNull { it.get()?.takeUnless { a -> a.isFinishing } }

        @JvmStatic
        fun getMainActivity(): Activity? =
            activityList.firstNotNullOfOrNull { it.get()?.takeIf { a -> a.javaClass.name == MAIN_ACTIVITY } }

        private fun finishWhere(test: (Activity) -> Boolean) {
            for (reference in activityList) {
                val activity = reference.get()
                if (activity != null && !activity.isFinishing && test(activity)) {
                    activity.finish()
                }
            }
        }

        @JvmStatic
        fun finishOtherActivityExceptMain() {
            finishWhere { it.javaClass.name != MAIN_ACTIVITY }
        }

        /** Finishes every activity but MainActivity and returns MainActivity (null when not open). */
        @JvmStatic
        fun finishAllActivityExceptMainActivity(): Activity? {
            finishOtherActivityExceptMain()
            return getMainActivity()
        }

        /** Closes the screens of the logged-in devices (only the master device may see them). */
        @JvmStatic
        fun finishDeviceActivity() {
            finishWhere { it.javaClass.simpleName.contains("OnlineDevice") }
        }

        /** Closes the complaint screens once a complaint is submitted. */
        @JvmStatic
        fun closeComplainActivity() {
            finishWhere { it.javaClass.simpleName in COMPLAIN_ACTIVITIES }
        }

        /** Closes the box management screens (the user is no longer the box master). */
        @JvmStatic
        fun closeAllBoxManagerActivity() {
            finishWhere { it.javaClass.simpleName.contains("BoxTalkManage") }
        }

        @JvmStatic
        fun isAppHadLogin() = appHadLogin

        @JvmStatic
        fun setAppHadLogin(hadLogin: Boolean) {
            appHadLogin = hadLogin
        }

        /** True from the start of the process until the home screen has shown once. */
        @JvmStatic
        fun isFirstLogin() = firstLogin

        @JvmStatic
        fun setFirstLogin(first: Boolean) {
            firstLogin = first
        }

        /** Whether the BN (network check) logs are kept while logged in. */
        @JvmStatic
        fun isBnOffLine() = bnOffLine

        /** The JID of the chat now open; null when none is. */
        @JvmStatic
        fun getsCurrentChatUser() = currentChatUser

        @JvmStatic
        fun setsCurrentChatUser(jid: String?) {
            currentChatUser = jid
        }

        @JvmStatic
        fun getAppName(): String = appContext.applicationInfo.loadLabel(appContext.packageManager).toString()

        @JvmStatic
        fun getAsimPackageName(): String = appContext.packageName

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getAppVersionCode(): Int = try {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }

        @JvmStatic
        fun isAppDebug(): Boolean = (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        /** Huawei's EMUI (or HarmonyOS): a Huawei phone. */
        @JvmStatic
        fun isEMUI(): Boolean = PhoneBrands.isHuawei()

        /** The push platform of the phone's maker ("xiaomi", "huawei", ...). */
        @JvmStatic
        fun getRealPushType(): String = PushHelper.getPushType()

        /** The push platform the app registered with ("" before registering). */
        @JvmStatic
        fun getPushType(): String = AKPushManager.instance.obtainPushType()

        @Suppress("DEPRECATION")
        @JvmStatic
        fun isServiceRunning(className: String?): Boolean {
            val manager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
        }

        @JvmStatic
        fun isCoreServiceRunning(): Boolean = isServiceRunning(AppContextHolder.CORE_SERVICE_CLASS)

        /**
         * Creates the user's root folder, and the data folders under it, for the logged-in user.
         */
        @JvmStatic
        fun initRootPath() {
            ak.im.utils.FileUtil.initUserDataFolder(AppConfigManager.getInstance().username, true)
        }

        /**
         * The last known position as JSON {"latitude":..,"longitude":..,"accuracy":..}, from the
         * newest fix of the enabled providers; "" when there is none or no permission.
         */
        @JvmStatic
        fun getLocation(): String {
            if (appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return ""
            }
            val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var best: Location? = null
            try {
                for (provider in manager.getProviders(true)) {
                    val location = manager.getLastKnownLocation(provider) ?: continue
                    if (best == null || location.time > best.time) best = location
                }
            } catch (e: SecurityException) {
                return ""
            }
            val location = best ?: return ""
            val json = JSONObject()
            json["latitude"] = location.latitude
            json["longitude"] = location.longitude
            json["accuracy"] = location.accuracy
            return json.toJSONString()
        }

        /** The country table of the current language (AppConfigManager's, else the bundled one). */
        @Suppress("UNCHECKED_CAST")
        private fun countryList(): List<List<String>> {
            if (AppConfigManager.getInstance().countryBean == null) {
                AppConfigManager.getInstance().setCountryBean(JSON.parseObject(StringResUtils.COUNTRY_INFO_JSON))
            }
            return AppConfigManager.getInstance().currentLanguageCountryList ?: emptyList()
        }

        /**
         * The entry [name, dial code, region] of a dial code ("86"); for a code not in the table,
         * [code, code, ""].
         */
        @JvmStatic
        fun getCountryDate(countryCode: String?): List<String> {
            val code = countryCode?.removePrefix("+") ?: ""
            return countryList().firstOrNull { it.size > 2 && it[1] == code } ?: listOf(code, code, "")
        }

        /** The entry [name, dial code, region] of a region ("CN"); null when not in the table. */
        @JvmStatic
        fun getCountryDateByRegion(region: String?): List<String>? {
            if (TextUtils.isEmpty(region)) return null
            return countryList().firstOrNull { it.size > 2 && it[2].equals(region, ignoreCase = true) }
        }

        /**
         * Reads back a value that AppConfigManager stored (its encodeServerData): the values are
         * stored as given, so the text comes back unchanged whatever the cipher mode and device.
         */
        @JvmStatic
        fun decryptLocalContent(content: String?, cipherMode: Any?, deviceId: String?): String? = content
    }
}
