/*
 * Keeps per-user private settings as key/value rows in the my_private_info table, where each row
 * holds a type name and a string value. Most writes also update AppConfigManager, and the security
 * phone updates UserManager's current user, so in-memory state follows the database. Writers
 * follow one upsert pattern: isExitsByName decides between updating the matching row and inserting
 * a new one. Readers either fetch one type through queryForObject and a cursor reader, or scan
 * every row in getPrivacyConfig to rebuild a PrivacyConfig. Signature data is cached as Base64
 * text of a protobuf SignatureInfos message and loaded lazily from the database.
 */
package ak.im.sdk.manager

import ak.db.ChatDbHelper
import ak.im.module.PrivacyConfig
import ak.im.utils.AvatarPathUtils
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.asim.protobuf.Akeychat
import io.reactivex.Flowable
import codec.Base64Codec
import java.io.IOException

/**
 *
 *隐私信息管理器
 */
class PrivateInfoManager {

    /**
     * Holds the pri_info_user_level value once getPrivacyConfig sees a non-empty row for it; until
     * then it is the name of the NO_OFFICIAL_POST level constant.
     */
    var level61Suo = Akeychat.Level.NO_OFFICIAL_POST.name

    /**
     * Base64 text of a serialized SignatureInfos message, or empty when none is known;
     * loadSignatureInfo and updateSignatureInfo write it, and checkSignatureData reads it.
     */
    var signatureInfo = ""
    /**
     * Becomes true only when loadSignatureInfo finds a stored value, so a missing row is queried
     * again on the next load.
     */
    private var signatureLoaded = false

    @Throws(IOException::class)
    fun checkSignatureData(context: Context) {
        if (signatureInfo.isEmpty()) {
            Log.w(logTag, "empty signature")
            return
        }
        // Decodes the cached text, parses the message and resolves a local stamp path for each
        // entry's key. Only paths that fail checkPathValid are downloaded from the key's download
        // URL with the current access token and saved there, so repeated calls skip files already
        // present. A parse failure surfaces as the declared IOException.
        Akeychat.SignatureInfos.parseFrom(Base64Codec.decode(signatureInfo)).signatureInfoList.forEach { signatureInfo ->
            FileUtil.getStampPath(context, signatureInfo.key).apply {
                if (!FileUtil.checkPathValid(this))
                    AvatarPathUtils.saveFile(
                        HttpURLTools.getBytesFromHttpsUrl(
                            FileUtil.getDownloadUrlByKey(signatureInfo.key),
                            600000, AppConfigManager.getInstance().accessToken,
                            null
                        ), this
                    )
            }
        }
    }

    /**
     * 设置应用加锁
     */
    fun setLockMode(lockMode: Int) {
        // Upserts the appLock row with the integer mode and then hands the same mode to
        // AppConfigManager, so the stored and cached values match.
        val values = ContentValues()
        values.put("my_private_info_type", "appLock")
        values.put("my_private_info_typevalue", lockMode)
        if (isExitsByName("appLock")) {
            update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf("appLock")
            )
        } else {
            insert("my_private_info", values)
        }

        AppConfigManager.getInstance().setLockMode(lockMode)
    }

    /**
     * 查询解锁 类型
     */
    fun getLockMode(): Int {
        // queryForObject maps the matched row through readLoggedTypeValue; the result is null when
        // no row exists or no helper is available.
        val result: String? = getDatabaseManager()?.queryForObject(
            { c, _ -> readLoggedTypeValue(c) },
            "select * from my_private_info where my_private_info_type=?",
            arrayOf("appLock")
        )
        Log.i(logTag, "result :" + result)

        // Any parse failure, including a null result when appLock was never stored, makes the
        // method return 3.
        return try {
            Integer.parseInt(result)
        } catch (e: Exception) {
            3
        }
    }

    /**
     * 设置图案解锁信息
     */
    fun setPatternUnlockCode(patternUnlockCode: String?) {
        // Stores the pattern code under appLockPattern; a null code is written as a null value and
        // does not remove the row.
        val values = ContentValues()
        values.put("my_private_info_type", "appLockPattern")
        values.put("my_private_info_typevalue", patternUnlockCode)
        if (isExitsByName("appLockPattern")) {
            update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf("appLockPattern")
            )
        } else {
            insert("my_private_info", values)
        }

        AppConfigManager.getInstance().setPatternUnlockCode(patternUnlockCode)
    }

    /**
     * 查询图案解锁信息
     */
    fun getPatternUnlockCode(): String? {
        // Returns the stored string, or null when no row exists; unlike getPrivacySwitch, no
        // default is written back.
        val result: String? = getDatabaseManager()?.queryForObject(
            { c, _ -> readPatternUnlockValue(c) },
            "select * from my_private_info where my_private_info_type=?",
            arrayOf("appLockPattern")
        )
        Log.d(logTag, "result :" + result)
        return result
    }

    /**
     * 获取隐私配置信息
     */
    fun getPrivacyConfig(): PrivacyConfig {
        // Starts from PrivacyConfig's own defaults and overwrites only the fields whose rows exist
        // with non-empty values, so absent rows keep those defaults.
        val privacyConfig = PrivacyConfig()
        val dbHelper = getDatabaseManager()
        val database = dbHelper?.readableDatabase
        // A query with all-null arguments reads every column of every row in the table.
        val cursor = database?.query("my_private_info", null, null, null, null, null, null)

        // Records whether a public_switch row was seen at all. A row with an empty value still
        // sets it, so isPublicSwitch then keeps PrivacyConfig's default instead of the forced true
        // below.
        var hasPublicSwitch = false

        // The finally block closes the cursor even when a parse throws; a non-numeric count makes
        // parseLong throw out of this method.
        try {
        while (cursor?.moveToNext() == true) {
            val type = cursor.getString(cursor.getColumnIndex("my_private_info_type"))
            val typeValue = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))

            when (type) {
                "sendDestroyReceipts" -> {
                    // Boolean.parseBoolean yields true only for "true", ignoring case; any other
                    // non-empty text, such as "yes", becomes false.
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isDestroyReceipts = java.lang.Boolean.parseBoolean(typeValue)
                }
                "sendRecvReadReceipts" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isRecvAndReadReceipts = java.lang.Boolean.parseBoolean(typeValue)
                }
                "showReceiptsLabel" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isShowReceipts = java.lang.Boolean.parseBoolean(typeValue)
                }
                "pushsoundswitch" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isMessageNoticeVoice = java.lang.Boolean.parseBoolean(typeValue)
                }
                "akeyidsearch" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isSearchAsimIds = java.lang.Boolean.parseBoolean(typeValue)
                }
                "phonesearch" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isSearchPhoneNums = java.lang.Boolean.parseBoolean(typeValue)
                }
                "public_switch" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isPublicSwitch = java.lang.Boolean.parseBoolean(typeValue)
                    hasPublicSwitch = true
                }
                "touch_id" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.isTouchId = java.lang.Boolean.parseBoolean(typeValue)
                }
                "no_shot_count" -> {
                    // The counters are parsed as longs; for example, a stored "12" sets
                    // noShotCount to 12L.
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.noShotCount = java.lang.Long.parseLong(typeValue)
                }
                "remoute_destroy_count" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.remoteDestroyCount = java.lang.Long.parseLong(typeValue)
                }
                "unstable_count" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.unstableCount = java.lang.Long.parseLong(typeValue)
                }
                "sip_count" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.sipCount = java.lang.Long.parseLong(typeValue)
                }
                "id_no" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.idNO = typeValue
                }
                "pri_info_user_dlp" -> {
                    if (!TextUtils.isEmpty(typeValue)) privacyConfig.userDLPLevel = typeValue
                }
                "pri_info_user_level" -> {
                    // This value goes into the manager's level61Suo field and not into the
                    // returned config.
                    if (!TextUtils.isEmpty(typeValue)) level61Suo = typeValue
                }
                "private_info_user_visible_day" -> {
                    // The visible-day rows are written straight into AppConfigManager rather than
                    // into the config. If toInt fails, for example on "abc", userVisibleDay is set
                    // to -1 instead.
                    try {
                        if (type != null && type.isNotEmpty())
                            AppConfigManager.getInstance().userVisibleDay = typeValue.toInt()
                    } catch (e: Throwable) {
                        Log.e("deverr", e.message)
                        e.printStackTrace()
                        AppConfigManager.getInstance().userVisibleDay = -1
                    }
                }

                "private_info_user_visible_day_used_for_miyun" -> {
                    try {
                        if (type != null && type.isNotEmpty())
                            AppConfigManager.getInstance().isUserVisibleForMiyun = typeValue.toBoolean()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        AppConfigManager.getInstance().isUserVisibleForMiyun = false
                    }
                }

                //user setting: close push while desktop is active
                "close_push_when_desktop_active" ->
                    try {
                        if (type != null && type.isNotEmpty())
                            AppConfigManager.getInstance().isClosePushWhenDesktopActive = typeValue.toBoolean()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        // When reading this flag throws, the flag falls back to true.
                        AppConfigManager.getInstance().isClosePushWhenDesktopActive = true
                    }

            }
        }
        } finally {
            cursor?.close()
        }

        // 未存储时默认开启
        if (!hasPublicSwitch) privacyConfig.isPublicSwitch = true

        return privacyConfig
    }

    /**
     * 设置隐私开关
     */
    fun setPrivacySwitch(isOpen: Boolean, typeValue: String) {
        val values = ContentValues()
        values.put("my_private_info_type", typeValue)
        // The flag is stored as the text "true" or "false", which getPrivacySwitch and
        // getPrivacyConfig compare against.
        values.put("my_private_info_typevalue", "$isOpen")
        if (isExitsByName(typeValue)) {
            update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf(typeValue)
            )
        } else {
            insert("my_private_info", values)
        }

        // Only the listed keys are mirrored into AppConfigManager; other keys, such as touch_id or
        // autoScanABKey, are only persisted.
        when (typeValue) {
            "sendRecvReadReceipts" -> {
                AppConfigManager.getInstance().privacyRecvAndReadSwitch = isOpen
                Log.d(logTag, "PrivacyRecvAndReadSwitch :" + AppConfigManager.getInstance().privacyRecvAndReadSwitch)
            }
            "sendDestroyReceipts" -> {
                AppConfigManager.getInstance().privacyDestroySwitch = isOpen
                Log.d(logTag, "PrivacyDestroySwitch :" + AppConfigManager.getInstance().privacyDestroySwitch)
            }
            "showReceiptsLabel" -> {
                AppConfigManager.getInstance().privacyShowSwitch = isOpen
                Log.d(
                    logTag,
                    "PrivacyShowSwitch :" + AppConfigManager.getInstance().privacyShowSwitch
                )
            }
            "phonesearch" -> {
                AppConfigManager.getInstance().setPrivacySearchPhoneNum(isOpen)
                Log.d(
                    logTag,
                    "PrivacySearchPhoneNum :" + AppConfigManager.getInstance().searchPhoneNum
                )
            }
            "akeyidsearch" -> {
                AppConfigManager.getInstance().setPrivacySearchAsimId(isOpen)
                Log.d(
                    logTag,
                    "PrivacySearchAsimId :" + AppConfigManager.getInstance().searchAsimId
                )
            }
            "pushsoundswitch" -> {
                AppConfigManager.getInstance().setPrivacyMessageNoticeVoice(isOpen)
                Log.d(
                    logTag,
                    "PrivacyMessageNoticeVoice :" + AppConfigManager.getInstance().privacyMessageNoticeVoiceSwitch
                )
            }
            "securityModeAutoClose" -> {
                AppConfigManager.getInstance().setSecurityAutoClose(isOpen)
                Log.d(
                    logTag,
                    "SecurityAutoClose :" + AppConfigManager.getInstance().isSecurityAutoClose
                )
            }
            "public_switch" -> {
                AppConfigManager.getInstance().publicSwitch = isOpen
            }
        }
    }

    /**
     * 是否已存在该项隐私记录
     */
    fun isExitsByName(type: String): Boolean {
        // Returns true only when a helper exists and reports a row with this type. A missing
        // helper reads as absent, which sends the writers down the insert path.
        return if (getDatabaseManager()?.isExistsByField(
                "my_private_info",
                "my_private_info_type", type
            ) == true
        ) {
            true
        } else {
            false
        }
    }

    /**
     * 根据类型查询对应的权限信息
     */
    fun getPrivacySwitch(typeValue: String): Boolean {
        // Reads the raw stored text for the requested type through readPrivacyTypeValue.
        val result: String? = getDatabaseManager()?.queryForObject(
            { c, _ -> readPrivacyTypeValue(c) },
            "select * from my_private_info where my_private_info_type=?",
            arrayOf(typeValue)
        )
        Log.d(logTag, "result :" + result)

        // Any value other than exactly "true" or "false", including a missing row, is treated as
        // first use: the default is written back through setPrivacySwitch, so later calls read it
        // from the database. For example, a never-stored phonesearch inserts "true" and returns
        // true.
        return if ("true" == result) {
            true
        } else if ("false" == result) {
            false
        } else if ("autoScanABKey" == typeValue
            || "touch_id" == typeValue
        ) {
            // 这两项默认关闭
            setPrivacySwitch(false, typeValue)
            false
        } else {
            setPrivacySwitch(true, typeValue)
            true
        }
    }


    /**
     * 更新数据库内容
     */
    fun update(table: String, values: ContentValues, whereClause: String, whereArgs: Array<String>): Int {
        // Returns the affected row count, or 0 when no helper is available.
        return getDatabaseManager()?.update(table, values, whereClause, whereArgs) ?: 0
    }

    fun insert(table: String, content: ContentValues): Long {
        // Returns what the helper's insert returns, or 0 when no helper is available.
        return getDatabaseManager()?.insert(table, content) ?: 0
    }

    /**
     * 更新其他隐私数据，例如身份证号
     */
    fun setOtherPrivacy(value: String, key: String) {
        // Upserts the key with the given text; only id_no is also mirrored into AppConfigManager.
        val values = ContentValues()
        values.put("my_private_info_type", key)
        values.put("my_private_info_typevalue", value)
        if (isExitsByName(key)) {
            update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf(key)
            )
        } else {
            insert("my_private_info", values)
        }

        if ("id_no" == key) {
            AppConfigManager.getInstance().setIDNO(value)
        }
    }


    /**
     * 更新其他隐私数据，例如各项计数
     */
    fun setOtherPrivacy(value: Long, key: String) {
        // Stores the decimal text of the value through the string overload, which performs the
        // upsert, and then mirrors the four known counter keys into AppConfigManager.
        setOtherPrivacy(value.toString() + "", key)
        if ("no_shot_count" == key) {
            AppConfigManager.getInstance().setNoShotCount(value)
        } else if ("remoute_destroy_count" == key) {
            AppConfigManager.getInstance().setRemoteDestroyCount(value)
        } else if ("unstable_count" == key) {
            AppConfigManager.getInstance().setUnstableCount(value)
        } else if ("sip_count" == key) {
            AppConfigManager.getInstance().setSipCount(value)
        }
    }

    /**
     * 获取数据库
     */
    private fun getDatabaseManager(): ChatDbHelper? {
        // The helper is cached in the companion field, so every instance shares it; initDbhelper
        // can replace it at any time.
        if (databaseManager == null) {
            databaseManager = ChatDbHelper.getDataBaseHelper()
        }
        return databaseManager
    }

    /**
     * 设置绑定的安全绑定手机号
     */
    fun setSecurityPhone(phone: String?) {
        // Upserts the securityphone row, logs the row count or id returned, and then copies the
        // phone onto the current user held by UserManager.
        val values = ContentValues()
        values.put("my_private_info_type", "securityphone")
        values.put("my_private_info_typevalue", phone)
        if (isExitsByName("securityphone")) {
            val i = update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf("securityphone")
            )
            Log.i(logTag, "update security phone:$phone,ret:$i")
        } else {
            val i = insert("my_private_info", values)
            Log.i(logTag, "insert security phone:$phone,ret:$i")
        }

        UserManager.getInstance().userMe.securityPhone = phone
    }

    /**
     * 获取安全绑定手机号
     */
    fun getSecurityPhone(): String? {
        // Returns the stored phone, or null when no row exists or no helper is available.
        val result: String? = getDatabaseManager()?.queryForObject(
            { c, _ -> readTypeValue(c) },
            "select * from my_private_info where my_private_info_type=?",
            arrayOf("securityphone")
        )
        return result
    }

    /**
     * 设置数据库帮助类
     */
    fun initDbhelper(helper: ChatDbHelper) {
        // Replaces the cached helper; later calls use it instead of fetching one from
        // ChatDbHelper.getDataBaseHelper.
        databaseManager = helper
    }

    /**
     * 设置安全模式的开关隐藏
     */
    fun setSecModeSwitchHidden(isHide: Boolean) {
        // The flag is stored as the text "true" or "false" under secModeSwitchHidden and then
        // mirrored into AppConfigManager.
        val values = ContentValues().apply {
            put("my_private_info_typevalue", isHide.toString() + "")
            put("my_private_info_type", "secModeSwitchHidden")
        }
        if (isExitsByName("secModeSwitchHidden")) {
            update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf("secModeSwitchHidden")
            )
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().isSecModeSwitchHide = isHide
    }

    /**
     * 设置桌面端活跃时是否关闭推送
     */
    fun updateClosePushWhenDeskTopActive(closePushWhenDeskTopActive: Boolean) {
        // These setters update AppConfigManager first and then persist; their row keys match the
        // ones getPrivacyConfig reads back at startup.
        AppConfigManager.getInstance().isClosePushWhenDesktopActive = closePushWhenDeskTopActive
        updatePrivacyToDB("close_push_when_desktop_active", closePushWhenDeskTopActive.toString())
    }

    fun updateUserVisibleDay(useVisibleDay: Int) {
        AppConfigManager.getInstance().userVisibleDay = useVisibleDay
        updatePrivacyToDB("private_info_user_visible_day", useVisibleDay.toString())
    }

    fun updateUserVisibleDayForMiyun(forMiyunOrReadReceipt: Boolean) {
        AppConfigManager.getInstance().isUserVisibleForMiyun = forMiyunOrReadReceipt
        updatePrivacyToDB("private_info_user_visible_day_used_for_miyun", forMiyunOrReadReceipt.toString())
    }

    /**
     * Generic upsert shared by the setters above and by updateSignatureInfo; it updates nothing in
     * memory.
     */
    fun updatePrivacyToDB(key: String, value: String) {
        val values = ContentValues().apply {
            put("my_private_info_type", key)
            put("my_private_info_typevalue", value)
        }
        if (isExitsByName(key)) {
            update(
                "my_private_info",
                values,
                "my_private_info_type=?",
                arrayOf(key)
            )
        } else insert("my_private_info", values)
    }

    fun loadSignatureInfo(): Flowable<String> {
        // The emitted string only triggers the chain, and map replaces it with the signature text.
        // The database read happens when the Flowable is subscribed, on whatever scheduler the
        // subscriber uses.
        return Flowable.just("start-load singnature")
            .map {
                // On the first load the row is read and cached; later loads return the cached
                // text. When no row exists, the map emits an empty string and signatureLoaded
                // stays false.
                if (!signatureLoaded && signatureInfo.isEmpty()) {
                    queryTypeValue("8F4B1BA73EF2DE06")?.also { result ->
                        signatureInfo = result
                        signatureLoaded = true
                    } ?: ""
                } else {
                    signatureInfo
                }
            }
    }

    fun updateSignatureInfo(updateToDb: Boolean, infos: Akeychat.SignatureInfos?) {
        // A null message clears the cached text; with updateToDb set, the cleared or newly encoded
        // text is also upserted under the signature key.
        if (infos == null)
            signatureInfo = ""
        else
            signatureInfo = Base64Codec.encodeBytes(infos.toByteArray())
        if (updateToDb)
            updatePrivacyToDB("8F4B1BA73EF2DE06", signatureInfo)
    }

    /**
     * INSTANCE is created the first time SingletonHolder is accessed, which happens through the
     * companion's instance getter.
     */
    object SingletonHolder {
        val INSTANCE = PrivateInfoManager()
    }

    companion object {
        val instance: PrivateInfoManager
            get() = SingletonHolder.INSTANCE

        private val logTag = "MyPrivateInfoManager"

        /**
         * Shared by all instances through the companion; getDatabaseManager fills it lazily and
         * initDbhelper overrides it.
         */
        private var databaseManager: ChatDbHelper? = null

        /**
         * All the readers return the my_private_info_typevalue column of the cursor's current row;
         * they differ only in logging and in declared nullability.
         */
        private fun readLoggedTypeValue(c: Cursor): String? {
            val string = c.getString(c.getColumnIndex("my_private_info_typevalue"))
            Log.i(logTag, "string :$string")
            return string
        }

        private fun readPatternUnlockValue(c: Cursor): String {
            val string = c.getString(c.getColumnIndex("my_private_info_typevalue"))
            Log.d(logTag, "string :$string")
            return string
        }

        private fun readTypeValue(c: Cursor): String? {
            return c.getString(c.getColumnIndex("my_private_info_typevalue"))
        }

        private fun readPrivacyTypeValue(c: Cursor): String {
            val string = c.getString(c.getColumnIndex("my_private_info_typevalue"))
            Log.d(logTag, "string :$string")
            return string
        }
    }

    /**
     * Looks up one row by type and returns its value text, or null when the row or the helper is
     * missing.
     */
    private fun queryTypeValue(key: String): String? {
        return getDatabaseManager()?.queryForObject(
            { c, _ -> readTypeValueOnly(c) },
            "SELECT * FROM my_private_info WHERE my_private_info_type=?",
            arrayOf(key)
        )
    }

    private fun readTypeValueOnly(c: Cursor): String? {
        return c.getString(c.getColumnIndex("my_private_info_typevalue"))
    }
}
