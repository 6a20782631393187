/*
 * Holds the app's remote configuration as a nested map and answers feature flags, limits, timeouts
 * and endpoints from it, with a built-in default for each entry that is absent. Config getters go
 * through getConfigValue, which walks config["data"], then a group key, then the entry key;
 * numbers are expected as Double and converted, and lists as List<String>. getFromHint reads a
 * separate flat hintConfig map instead. The object also downloads language resources and checks
 * the mTLS client certificate's end date, refreshing it from a remote JSON document or, when
 * configured to interrupt, showing a dialog that leads to an update check or to app exit. It also
 * rebuilds AES keys from two secret shares to decrypt payloads.
 */
package ak.im.uitls

import ak.application.AKApplication
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.module.LanResourceData
import ak.im.module.UpdateBean
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UpdateManager
import ak.im.ui.activity.ActivitySupport
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.OldActivity
import ak.im.ui.view.UpdateDialog
import ak.im.utils.AkeyChatUtils
import ak.im.utils.ContextStringUtils
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.OneTimeCertData
import ak.im.utils.TimeUtils2
import ak.view.AKeyDialog
import network.ApiClientBuilder
import app.AppContextHolder
import carrot.chat.com.R
import brand.BrandConfig
import codec.Base64Codec
import org.jetbrains.anko.doAsync

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.view.akcencrypt.api.AKCEncryptWrapper

import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Type
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.internal.Ref

@Suppress("SpellCheckingInspection")
object AKCAppConfiguration {
    /** The object itself, in the forms its Java callers use: instance, Companion.getInstance(). */
    @JvmField val instance = this
    @JvmField val Companion = this
    fun getInstance() = this

    /**
     * Expected shape is {"data": {group: {key: value}}}; a new config replaces the whole map, and
     * an empty map makes every getter return its default.
     */
    var config: MutableMap<String, Any> = mutableMapOf()

    /**
     * Removes only the first entry whose second element equals "86", e.g. [["X","86"],["Y","86"]]
     * keeps ["Y","86"]; an inner list shorter than two elements throws IndexOutOfBoundsException.
     */
    fun remove86(list: MutableList<List<String>>) {
        list.firstOrNull { it[1] == "86" }?.let { list.remove(it) }
    }


    /**
     * There is no try here, so a value that is not a Boolean throws ClassCastException to the
     * caller instead of falling back to true.
     */
    fun canSLSLog():Boolean{
        return getConfigValue("sls-log","f") as Boolean? ?: true
    }
    /**
     * The try makes a wrong-typed value fall back to true instead of throwing; unableRosterRemove
     * follows the same pattern.
     */
    fun useNewAnti():Boolean{
        var bRet = true
        try {
            bRet = getConfigValue("AntiFraudEnable", "f") as Boolean? ?: true
        }catch (e:Throwable){

        }
        return bRet
    }
    fun unableRosterRemove():Boolean{
        var bRet = true
        try {
            bRet = getConfigValue("unablerosterremove", "f") as Boolean? ?: true
        }catch (e: Throwable){

        }
        return bRet
    }
    /**
     * mTLSIsValid reads this flag twice: once to decide whether to show the expiry dialog, and
     * once to decide whether its result can be false at all.
     */
    fun interruptTLSInvalid():Boolean {
        return (getConfigValue("interruptTLSInvalid", "f") as Boolean?) ?: (false)
    }
    fun canIgnoreRosterLimit():Boolean{
        return (getConfigValue("IgnoreRosterLimit", "d") as Boolean?) ?: (false)
    }
    fun canIgnoreGroupBan():Boolean{
        return (getConfigValue("IgnoreGroupBan", "d") as Boolean?) ?: (false)
    }
    // Reads config["data"][pKey][key]
    private fun getConfigValue(key:String?,pKey:String?):Any?{
        // Returns null for a null or empty key, an empty config, or any missing level. A level
        // that is not a map throws ClassCastException, which is caught here, so that case is null
        // too. A present key holding JSON null is also returned as null, and callers treat it as
        // absent.
        try {
            if(key.isNullOrEmpty()||pKey.isNullOrEmpty()){
                return null
            }
            if (config.isEmpty()||config["data"]==null){
                return null
            }
            val data = config["data"] as Map<String, Any?>
            if (!data.containsKey(pKey)){
                return null
            }
            val subData = data[pKey] as Map<String, Any?>
            if (!subData.containsKey(key)){
                return null
            }
            return subData[key]
        }catch (t:Throwable){
            t.printStackTrace()
        }
        return null
    }
    /**
     * Numbers arrive as Double, e.g. {"p":{"log_autoreport_count":5.0}} gives 5; if the entry is
     * missing the result is 10, and a non-number is caught and also gives 10. The akeyid and
     * surveillance count getters work the same way.
     */
    fun logAutoReportCount():Int{
        try {
            val value = getConfigValue("log_autoreport_count","p") as Double?
            return value?.toInt() ?: 10
        }catch (e:Throwable){

        }
        return 10
    }

    fun logAutoReportInterval():Int{
        try {
            val value = getConfigValue("log_autoreport_interval","p") as Double?
            return value?.toInt() ?: 60
        }catch (e:Throwable){

        }
        return 60
    }
    fun akeyidMax():Int{
        try {
            val value = getConfigValue("akeyidmax","p") as Double?
            return value?.toInt() ?: 20
        }catch (e:Throwable){

        }
        return 20
    }
    fun akeyidMin():Int{
        try {
            val value = getConfigValue("akeyidmin","p") as Double?
            return value?.toInt() ?: 6
        }catch (e:Throwable){

        }
        return 6
    }
    /**
     * An empty or missing list allows every server. Otherwise an empty serverId, or a "*" entry,
     * returns false. For ["a","b"], serverId "b" returns false and "c" returns true. Any
     * exception, such as a non-list value, returns true.
     */
    fun canLoginByOneKey(serverId:String):Boolean{
        try {
            val bRet = getConfigValue("aliauth","f")
            val canFlavors = bRet as List<String>? ?: ArrayList()
            if (canFlavors.isEmpty()){
                return true
            }else{
                if (serverId.isEmpty()){
                    return false
                }else{
                    if (canFlavors.contains("*")){
                        //*表示包括新的不能使用
                        return false
                    }
                    return !canFlavors.contains(serverId)
                }
            }
        }catch (e:Throwable){
            return true
        }
    }
    /**
     * The configured value is in seconds and is scaled to milliseconds, e.g. 2.5 gives 2500; if
     * the entry is missing the result is 1500 ms. There is no try, so a wrong type throws.
     */
    fun oneKeyApiOutTime():Int{
        val value = getConfigValue("aliauthot","p") as Double?
        return (value?.times(1000))?.toInt() ?: 1500
    }
    fun authfallbackinterval():Int{
        val value = getConfigValue("authfallbackinterval","p") as Double?
        return value?.toInt() ?: 10
    }
    fun oldauthfallbackenable():Boolean{
        return getConfigValue("oldauthfallbackenable","p") as Boolean? ?: true
    }
    /**
     * Volatile because mTLSIsValid polls it from a background thread while it is set elsewhere;
     * without volatile, that loop might never see the write.
     */
    @Volatile private var configured = false
    var isConfiged: Boolean
        get() {
            return configured
        }
        set(value) {
            configured = value
        }
    /**
     * A flat key/value map used only by getFromHint; getConfigValue never reads it.
     */
    val hintConfig: MutableMap<String, Any> = mutableMapOf()
    var canDealLan = true
    /**
     * An empty or missing list enables the setting for everyone. Otherwise it is enabled only when
     * the current enterprise id matches an entry, ignoring case, e.g. ["ABC"] matches id "abc".
     */
    fun canNotificationSetting(): Boolean {
        val enableFlavors = getConfigValue("notification-setting","f") as List<String>? ?: listOf()
        if (enableFlavors.isNotEmpty()){
            return enableFlavors.any { it.equals(AppConfigManager.getInstance().server.enterpriseId,ignoreCase = true) }
        }
        return true
    }
    fun forwardResume():Boolean{
        var forwardResume = true
        try {
            forwardResume = getConfigValue("forwardResume","f") as Boolean? ?: true
        }catch (e:Throwable){

        }
        return forwardResume
    }
    fun dataRepair():Boolean{
        var dataRepair = true
        try {
            dataRepair = getConfigValue("dataRepair","f") as Boolean? ?: true
        }catch (e:Throwable){

        }
        return dataRepair
    }
    fun ignoreOffWork():Boolean{
        var ignore = false
        try {
            ignore = getConfigValue("ignoreoffwork","d") as Boolean? ?: false
        }catch (e:Throwable){

        }
        return ignore
    }
    fun canInAppUpgrade():Boolean{
        return getConfigValue("in-app-upgrade","f") as Boolean? ?: true
    }
    val netCheck: String
        get() {
            return getConfigValue("netcheck","f") as String? ?: ""
        }
    val notifyCheck: String
        get() {
            // The configured URL wins. Otherwise the fallback is chosen by the BrandConfig flavor,
            // and the current epoch milliseconds are appended as a query string, so each call
            // yields a distinct URL.
            val url = getConfigValue("notify-check","f") as String? ?: when {
                BrandConfig.isFlavor("zenchat") -> "https://pub.alpha.example/notifyaccess.html"
                BrandConfig.isFlavor("carrot") -> "https://pub.beta.example/notifyaccess.html"
                BrandConfig.isFlavor("bonchat") -> "https://pub.gamma.example/gamma-notify.html"
                else -> "https://pub.delta.example/notifyaccess.html"
            }
            return "$url?${System.currentTimeMillis()}"
        }
    /**
     * With language=true, the entry must be a list: index 0 is used for a Chinese UI and index 1
     * for any other language. A missing entry or a non-list value throws, which is logged and
     * returns null. Without language, a missing "action" or "type" reads as 0.0, so numeric
     * callers get zero rather than null.
     */
    fun getFromHint(key:String,language:Boolean = false):Any?{
        try {
            return if(language){
                Log.i("AKCAppConfiguration","getFromHint ${hintConfig[key]}")
                (hintConfig[key] as List<*>)[if (FileUtil.currentLanguageIsChinese(AppContextHolder.get())) 0 else 1]
            }else{
                if((key == "action" || key == "type") && hintConfig[key] == null) 0.0 else hintConfig[key]
            }
        }catch (e:Exception){
            e.printStackTrace()
            Log.e("AKCAppConfiguration","getFromHint failed key is $key ,e is ${e.message}")
        }
        return null
    }
    fun autoSupportSurveillance():Boolean{
        try {
            return getConfigValue("auto_surveillance_support","f") as Boolean? ?: true
        }catch (e:Throwable){

        }
        return true
    }

    fun openapisecret():String{
        return getConfigValue("openapisecret_new","u") as String? ?: "AbKQCWhsSKw4x74sNeO+itdKq+DqbgYHyyOX0kguHQjSxCbid379Sr3fKRsLHDzvYDHR5a1RCQ1DrgFUtsVJ5KGkGgQZvbIzy9Q/4yFb/+Ed0rfQ00/DQvDYX8o0MsbRAK+xZ+vRmAqSiAYtxr9OW1x="
    }
    /**
     * All eight surveillance key and iv getters share this pattern: the configured string under
     * group "p", otherwise a built-in fallback; the catch covers a non-string value.
     */
    fun getSurveillanceKey1():String{
        try {
            return getConfigValue("surveillancekey1","p") as String? ?: "6W6iNYaBCjd67/xkU/8eTvb6IDEoM1xouDg3YdeioDoO1SMocEns/CiB1LBFknes"
        }catch (e:Throwable){

        }
        return "6W6iNYaBCjd67/xkU/8eTvb6IDEoM1xouDg3YdeioDoO1SMocEns/CiB1LBFknes"
    }
    fun getSurveillanceIv1():String{
        try {
            return getConfigValue("surveillanceiv1","p") as String? ?: "g6uoMOaeIwmC8CDtXMBZ1ROTVkWTp2+MoccoZQOdlF4="
        }catch (e:Throwable){

        }
        return "g6uoMOaeIwmC8CDtXMBZ1ROTVkWTp2+MoccoZQOdlF4="
    }
    fun getSurveillanceKey2():String{
        try {
            return getConfigValue("surveillancekey2","p") as String? ?: "R0sudX0+dkH3CIEsq02oztqc3i0Nkqkz2c63tviBqP/Q0Xq/dc1UtgeX7C1rDHHz"
        }catch (e:Throwable){

        }
        return "R0sudX0+dkH3CIEsq02oztqc3i0Nkqkz2c63tviBqP/Q0Xq/dc1UtgeX7C1rDHHz"
    }
    fun getSurveillanceIv2():String{
        try {
            return getConfigValue("surveillanceiv2","p") as String? ?: "8ut8LgbaV6Fq+g45JM6/MoAPGrBbGQLLzoA/30cig7I="
        }catch (e:Throwable){

        }
        return "8ut8LgbaV6Fq+g45JM6/MoAPGrBbGQLLzoA/30cig7I="
    }
    fun getSurveillanceKey3():String{
        try {
            return getConfigValue("surveillancekey3","p") as String? ?: "R0sudX0+dkH3CIEsq02oztqc3i0Nkqkz2c63tviBqP/Q0Xq/dc1UtgeX7C1rDHHz"
        }catch (e:Throwable){

        }
        return "R0sudX0+dkH3CIEsq02oztqc3i0Nkqkz2c63tviBqP/Q0Xq/dc1UtgeX7C1rDHHz"
    }
    fun getSurveillanceIv3():String{
        try {
            return getConfigValue("surveillanceiv3","p") as String? ?: "8ut8LgbaV6Fq+g45JM6/MoAPGrBbGQLLzoA/30cig7I="
        }catch (e:Throwable){

        }
        return "8ut8LgbaV6Fq+g45JM6/MoAPGrBbGQLLzoA/30cig7I="
    }
    fun getSurveillanceKey4():String{
        try {
            return getConfigValue("surveillancekey4","p") as String? ?: "/NqTD/fW6cWQZ8OU8sAPCtAxkufpqahfSEY6GJd7qHJVlhwIzIvXqMYkfKPjk+pb"
        }catch (e:Throwable){

        }
        return "/NqTD/fW6cWQZ8OU8sAPCtAxkufpqahfSEY6GJd7qHJVlhwIzIvXqMYkfKPjk+pb"
    }
    fun getSurveillanceIv4():String{
        try {
            return getConfigValue("surveillanceiv4","p") as String? ?: "nLtvevIlv7ccMmE0KAa3J3VzpwF5/NSL8AlY4KpMLZg="
        }catch (e:Throwable){

        }
        return "nLtvevIlv7ccMmE0KAa3J3VzpwF5/NSL8AlY4KpMLZg="
    }
    /**
     * Combines the two shares natively and keeps the first 32 bytes as UTF-8 text. A null result
     * gives "", and a result shorter than 32 bytes throws IndexOutOfBoundsException.
     */
    fun combineSecret(share1:String?,share2:String?):String{
        val ret = AKCEncryptWrapper.getInstance().NativeSecretShares(share1?.toByteArray(), share2?.toByteArray())
        return ret?.let { String(it,0,32, Charsets.UTF_8) } ?: ""
    }
    /**
     * Unlike the other surveillance numbers, this one is read from group "f"; if the entry is
     * missing the result is 1.
     */
    fun autoSurveillanceCount():Int{
        try {
            return (getConfigValue("auto_surveillance_count","f") as Double?)?.toInt() ?: 1
        }catch (e:Throwable){

        }
        return 1
    }
    /**
     * This is an exclusion list: an empty list allows every id, and otherwise an id is allowed
     * unless it is listed. A failure allows it.
     */
    fun canAutoSurveillanceServer(id:String):Boolean{
        try {
            val notSurServers = getConfigValue("autosurveillance_server_excluded","f") as List<String>? ?: arrayListOf()
            return if (notSurServers.isEmpty()){
                true
            }else{
                !notSurServers.contains(id)
            }
        }catch (e:Throwable){ }
        return true
    }
    fun supportSurveillance():Boolean{
        try {
            return getConfigValue("surveillance_enable","f") as Boolean? ?: true
        }catch (e:Throwable){

        }
        return true
    }
    fun surveilanceCount():Int{
        try {
            val value = getConfigValue("surveillance_n","p") as Double?
            return value?.toInt() ?: 10
        }catch (e:Throwable){

        }
        return 10
    }
    fun surveilanceTime():Int{
        try {
            val value = getConfigValue("surveillance_s","p") as Double?
            return value?.toInt() ?: 60
        }catch (e:Throwable){

        }
        return 60
    }
    fun xpingTimeout():Int{
        return (getConfigValue("xping_timeout","p") as Double?)?.toInt() ?:(30000)
    }
    fun xpingRetries():Int{
        return (getConfigValue("xping_retries","p") as Double?)?.toInt() ?: (3)
    }
    fun connTimeout():Int{
        return (getConfigValue("conn_timeout","p") as Double?)?.toInt() ?:(7500)

    }
    fun connRetries():Int{
        return (getConfigValue("conn_retries","p") as Double?)?.toInt() ?:(1)
    }

    /**
     * Opposite default to canLoginByOneKey: an empty list limits nothing, a "*" entry limits every
     * code, and otherwise only listed codes are limited. needRecord follows the same rules for its
     * own list.
     */
    fun limitDownload(code:String):Boolean{
        try {
            val bRet = getConfigValue("DownloadLimitEnable","f")
            val canFlavors = bRet as List<String>? ?: ArrayList()
            if (canFlavors.isEmpty()){
                return false
            }
            if (canFlavors.contains("*")){ return true }
            return canFlavors.contains(code)
        }catch (e:Throwable){ }
        return false
    }
    fun needRecord(code:String):Boolean{
        try {
            val bRet = getConfigValue("needReport","f")
            val canFlavors = bRet as List<String>? ?: ArrayList()
            if (canFlavors.isEmpty()){
                return false
            }
            if (canFlavors.contains("*")){ return true }
            return canFlavors.contains(code)
        }catch (e:Throwable){ }
        return false
    }

    /**
     * Returns true only when serverId appears in the "server-no-secure" list of group "d"; if the
     * list is missing or the value is not a list, the result is false.
     */
    fun isSecure(serverId:String):Boolean{
        try {
            return (getConfigValue("server-no-secure","d") as List<String>? ?: ArrayList()).contains(serverId)
        }catch (e:Throwable){

        }
        return false
    }
    fun supportTranslate():Boolean{
        try {
            return (getConfigValue("AITranslateEnable","f") as Boolean? ) ?: (true)
        }catch (e:Throwable){ }
        return true
    }
    fun getTranslateContentLengthLimit():Int{
        try {
            return (getConfigValue("AITranslateSendMessageLengthLimit","p") as Double? ) ?.toInt()?: (20000)
        }catch (e:Throwable){ }
        return 20000
    }
    /**
     * The when subject is the literal "carrot", so the fallback host is always that branch's
     * value, with ":20443" appended.
     */
    fun oss(): String {
        val oss = when ("carrot") {
            "boxtalk" -> "oss.epsilon.example"
            "carrot" -> "oss.zeta.example"
            "zenchat" -> "oss.eta.example"
            "enterprise", "gov", "anxintong" -> "oss.theta.example"
            else -> "enterprise.iota.example"
        } + ":20443"
        // A configured "oss" string replaces the fallback entirely, including the port.
        val online = getConfigValue("oss","u")
        Log.debug("AKCAppConfiguration", "oss default:$oss,online:$online")
        return (online as String?) ?: (oss)
    }
    fun ossNew():String{
        val oss = "gateway.kappa.example"
        val ossNew = getConfigValue("oss-new","u")
        Log.debug("AKCAppConfiguration","oss-new default:$oss,online:$ossNew")
        return (ossNew as String?) ?: oss
    }
    fun stats():String{
        return getConfigValue("stats","u") as String? ?:"statistical.iota.example"
    }
    fun stats2():String{
        return getConfigValue("stats2","u") as String? ?:"stat.lambda.example:7443"
    }
    fun hotline():String{
        return (getConfigValue("bnlog","u") as String?) ?: "400-000-0000"
    }
    fun m5m():String{
        return (getConfigValue("m5m","u") as String?) ?: "b.mu.example"
    }
    fun hideScan():Boolean{
        return getConfigValue("in-review","f") as Boolean? ?: false
    }
    /** The suffix and port put after the enterprise id to make its discovery host (server and box), e.g. ".discovery.example:30149"; unset: the app's own suffix and ports. */
    fun discover():String?{
        return getConfigValue("discover","u") as String?
    }
    /** The time servers asked for the internet time; none: the local clock is used. */
    fun ntpHosts():List<String>{
        return getConfigValue("ntp","u") as List<String>? ?: listOf()
    }
    fun ossIp():String{
        return getConfigValue("oss-ip","u") as String? ?: "203.0.113.10:20443"
    }
    fun ossFile():String{
        return getConfigValue("nodes-config","u") as String? ?: "https://config.example/configuration/nodes_config"
    }
    fun ossIpNew():String{
        return getConfigValue("oss-ip-new","u") as String? ?: "203.0.113.11"
    }
    fun changeToMainForBn():Boolean{
        val canChangeNode = getConfigValue("BoxtalkNewNodeEnable","f")
        Log.debug("AKCAppConfiguration", "changeToMainForBn $canChangeNode")
        return canChangeNode as Boolean? ?: true
    }
    fun canUpdateNodeForTest(): Boolean{
        try {
            return getConfigValue("canupdateNodesconfigInDebug","f") as Boolean? ?: false
        }catch (e:Throwable){

        }
        return false
    }
    /**
     * Fetches with a 5000 timeout and returns false if savePath is empty or the fetch returns
     * null. It creates the parent directories before writing, and any write exception is logged
     * and gives false.
     */
    fun downloadLanResource(url: String, savePath: String): Boolean {
        Log.i("AKCAppConfiguration", "devNewLan Downloading file from $url to $savePath")
        if(savePath.isEmpty()) {
            return false
        }
        val  bytesFromUrl = HttpURLTools.getBytesFromHttpsUrl(url, 5000, null, null) ?: return false
        try {
            val outputFile = File(savePath)
            outputFile?.parentFile?.mkdirs()
            FileOutputStream(outputFile).use { outputStream ->
                outputStream.write(bytesFromUrl)
            }
            Log.i("AKCAppConfiguration", "File downloaded successfully to $savePath")
            return true
        } catch (e: Exception) {
            Log.i("AKCAppConfiguration", "Error downloading file: ${e.message}")
        }
        return false
    }
    /**
     * Round-trips the raw value through fastjson: it is serialized to a JSON string, then parsed
     * into LanResourceData objects, so nested maps become typed objects. Any failure returns an
     * empty list.
     */
    val lngPatch:List<LanResourceData>?
        get(){
            try {
               val json = JSON.toJSONString(getConfigValue("lng_patch","f"))
               Log.e("AKCAppConfiguration", "devNewLan s :$json")
               return JSON.parseArray(json,LanResourceData::class.java)
            }catch (t:Throwable){
                Log.d("AKCAppConfiguration","devNewLan lng_patch:${t.message}")
                t.printStackTrace()
            }
            return listOf()
        }
    val countryDownloadUrl:String
        get() {
            try {
                return getConfigValue("countrycodeconfig","u") as String? ?: "https://config.example/config/countrycode.json"
            }catch (e:Throwable){ }
            return "https://config.example/config/countrycode.json"
        }

    fun forwardInterval():Int{
        try {
            return (getConfigValue("forwardInterval","p") as Double?)?.toInt() ?: 0
        }catch (e:Throwable){ }
        return 0
    }
    fun forwardMsgMultiLimit(): Int {
        try {
            return (getConfigValue("forwardMsgMultiLimit","p") as Double?)?.toInt() ?: 100
        }catch (e:Throwable){ }
        return 100
    }
    fun canIgnoreFileSend():Boolean{
        return (getConfigValue("IgnoreFileSend","d") as Boolean?) ?: (false)
    }
    fun canShowFileInfo():Boolean{
        return getConfigValue("ShowFileInfo","d") as Boolean? ?: false
    }
    fun canIgnoreGroupForbiden():Boolean{
        return (getConfigValue("IgnoreGroupForbiden","d") as Boolean?) ?: (false)
    }
    fun canShowTest():Boolean{
        return (getConfigValue("ShowTest","d") as Boolean?) ?: (false)
    }
    fun canShowAccessInfo():Boolean{
        return (getConfigValue("ShowAccessInfo","d") as Boolean?) ?: (false)
    }
    /**
     * Both init calls start their loader on a background thread and return at once; callers must
     * not expect the results to be ready on return.
     */
    fun initConfig(){
        doAsync { NetCheckConfigLoader(this) }
    }
    /**
     * Skips the load once hintConfigSuccess is true, so repeated calls after a successful load do
     * no work.
     */
    fun initHintConfig(){
        if (hintConfigSuccess){ return }
        doAsync { HintConfigLoader(this) }
    }
    var hintConfigSuccess = false
    fun supportAiReplay():Boolean{
        try {
            return (getConfigValue("supportAIReply","f") as Boolean?) ?: true
        }catch (e:Throwable){ }
        return true
    }
    fun supportCheckHead():Boolean{
        try {
            return (getConfigValue("avatarRecoginition","f") as Boolean?) ?: true
        }catch (e:Throwable){ }
        return true
    }
    fun supportCheckNickName():Boolean{
        try {
            return (getConfigValue("nameRecoginition","f") as Boolean?) ?: true
        }catch (e:Throwable){ }
        return true
    }
    fun supportFeedback():Boolean{
        try {
            return (getConfigValue("supportFeedback","f") as Boolean?) ?: true
        }catch (e:Throwable){ }
        return true
    }
    /**
     * A zero or negative time on either side counts as not expired, e.g. now=5, notafter=0 gives
     * false; it is expired only when now is strictly later than notafter.
     */
    private fun isCertExpired(now: Long, notafter: Long): Boolean {
        return (now > 0L && notafter > 0L && now > notafter).also {
            Log.d("AKCAppConfiguration", "$now|$notafter|$it")
        }
    }
    /**
     * The value is in seconds and is scaled to milliseconds; if the entry is missing it is 300 s,
     * i.e. 300000 ms.
     */
    fun leaveTime():Long{
        return ((getConfigValue("leave_app_time","p") as Double?)?.toLong() ?: 300L) * 1000
    }
    /**
     * Unlike most Boolean flags, this one and canIgnoreBackground are read from group "p".
     */
    fun canLeave():Boolean{
        val leave = getConfigValue("leave_app_btn","p")
        return leave as Boolean? ?: true
    }
    fun canIgnoreBackground():Boolean{
        val ignore = getConfigValue("can_ignore_back","p")
        return ignore as Boolean? ?:true
    }

    /**
     * If the entry is missing the result is 120 minutes, 7200000 ms. A configured value is
     * multiplied by 1000*60*24, e.g. 2.0 gives 2880000 ms.
     */
    fun stopFrontTaskTime():Long{
        try {
            val time = getConfigValue("stopfronttask","f") as Double?
            if (time == null){ return 1000 * 60 * 120L }
            return time.toLong() * 1000 * 60 * 24
        }catch (e:Throwable){

        }
        return 1000 * 60 * 120L
    }
    fun textMsgLengthLimit():Int{
        try {
            val limit = getConfigValue("textMsgLengthLimit","p") as Double?
            return limit?.toInt() ?: 10000
        }catch (e: Throwable){}
        return 10000
    }
    /**
     * Returns one less than the configured value, e.g. 9.0 gives 8; if the entry is missing or
     * fails, the result is 100-1=99.
     */
    fun imgMsgMultiLimit():Int{
        try {
            return ((getConfigValue("imgMsgMultiLimit","p") as Double?)?.toInt() ?: 100 ) -1
        }catch (e:Throwable){

        }
        return 99
    }
    /**
     * The fallback is 10*1048576 = 10485760 bytes.
     */
    fun seaweedChunkSize():Long{
        try {
            return (getConfigValue("seaweedchunksize","p") as Double?)?.toLong() ?: (10 * 1048576L) // 10M
        }catch (e:Throwable){ }
        return 10 * 1048576L
    }

    fun CanLogBn():Boolean{
        return getConfigValue("bnlog","f") as Boolean? ?: true
    }
    /**
     * Same rule as canNotificationSetting: an empty list enables it for everyone, otherwise only
     * for listed enterprise ids, ignoring case.
     */
    fun canGroupMuc():Boolean{
        val enableFlavors = getConfigValue("groupmcu-setting","f") as List<String>? ?: listOf()
        if (enableFlavors.isNotEmpty()){
            return enableFlavors.any { it.equals(AppConfigManager.getInstance().server.enterpriseId,ignoreCase = true) }
        }
        return true
    }
    /**
     * The value is in seconds and is scaled to milliseconds; the fallback is 86400 s, i.e.
     * 86400000 ms.
     */
    fun pushCacheTime():Long{
        val time = getConfigValue("push_token_refresh_time","p") as Double?
        return (time?.toLong() ?: (24 * 60 * 60L)) * 1_000 // 1 day
    }
    /**
     * The value is in days, truncated to Int, then scaled to milliseconds; the default of 7 gives
     * 604800000 ms.
     */
    fun clearCacheFileTime():Long{
        val time = getConfigValue("clear_cache_time","p") as Double?
        return (time?.toInt() ?: 7) * 24 * 3600 * 1_000L
    }

    fun canProxy():Boolean{
        try {
            val useable = getConfigValue("ProxyUseable","f") as Boolean?
            return useable ?: true
        }catch (e:Throwable){

        }
        return true
    }
    fun CanDnsResolve():Boolean{
        val useable = getConfigValue("CanDnsResolve","f") as Boolean?
        return useable ?: true
    }
    fun newTopMessageProvider():Boolean{
        return (getConfigValue("newTopMessageProvider","f") as Boolean?) ?: true
    }
    fun reportOldStats():Boolean{
        return (getConfigValue("reportoldstats","f") as Boolean?) ?: true
    }
    fun slsExpirationGap():Long{
        return (getConfigValue("sls_expiration_gap","p") as Double?)?.toLong() ?: 900000L
    }
    /**
     * The when subject is the literal "carrot", so the fallback is always that branch's URL; a
     * configured "picl" string overrides it. informationTwo does the same with "tpisl".
     */
    fun informationOne():String{
        val online = getConfigValue("picl","u")
        val fallback = when ("carrot") {
            "enterprise" -> "http://app.delta.example/ent_picl.html"
            "carrot" -> "https://pub.beta.example/carrot_picl.html"
            "boxtalk" -> "http://app.delta.example/messenger_picl.html"
            "anxintong", "calculator" -> "http://app.delta.example/axt_picl.html"
            "gov" -> "http://app.delta.example/gov_picl.html"
            "ansimixin" -> "http://app.delta.example/normal_picl.html"
            "zenchat" -> "https://pub.alpha.example/alpha-picl.html"
            else -> ""
        }
        return (online as String?) ?: fallback
    }
    fun informationTwo():String{
        val online = getConfigValue("tpisl","u")
        val fallback = when ("carrot") {
            "enterprise" -> "http://app.delta.example/ent_tpisl.html"
            "carrot" -> "https://pub.beta.example/carrot_tpisl.html"
            "boxtalk" -> "http://app.delta.example/messenger_tpisl.html"
            "anxintong", "calculator" -> "http://app.delta.example/axt_tpisl.html"
            "gov" -> "http://app.delta.example/gov_tpisl.html"
            "ansimixin" -> "http://app.delta.example/normal_tpisl.html"
            "zenchat" -> "https://pub.alpha.example/alpha-tpisl.html"
            else -> ""
        }
        return (online as String?) ?: fallback
    }
    /**
     * The validity array is read as [start, end], and only index 1, the end date, is checked
     * against the corrected clock from TimeUtils2. Any other array size counts as not expired.
     */
    fun mtlsIsExpires(): Boolean {
        val date = AkeyChatX509PrivateCA.mtlsDateValidity()
        return if (date != null && date.size ==2){
            isCertExpired(TimeUtils2.getRightTime() ,date[1].time)
        }else{
            false
        }
    }
    /**
     * Blocks the calling thread, so it must run where blocking is acceptable. Here the local
     * isValid means "expiring", despite its name. Returns true whenever interruptTLSInvalid() is
     * false; otherwise it returns false only if the certificate is still expiring after the
     * refresh attempt.
     */
    fun mTLSIsValid():Boolean {
        // Polls every 100 ms with no upper bound until isConfiged becomes true, so the
        // interruptTLSInvalid and mtls_expireat reads below see the loaded config.
        while (isConfiged.not()) {
            Thread.sleep(100)
        }
        Log.d("AKCAppConfiguration", "checkmtls isConfiged:$isConfiged")
        // Any failure reading the certificate dates yields null, which skips every check and
        // leaves the local flag false.
        val validity = try {
            AkeyChatX509PrivateCA.mtlsDateValidity()
        } catch (_: Throwable) {
            null
        }

        var isValid = false
        if (validity != null && validity.size == 2) {
            // expired if the cert ends within the next 15 days
            isValid = isCertExpired(TimeUtils2.getRightTime() + (15 * 24 * 3600 * 1000) , if (AKCAppConfiguration.mtlsExpireat() > 0) AKCAppConfiguration.mtlsExpireat() * 1000 else validity[1].time)
            if (isValid) {
                try {
                    val urlString = mtlscert()
                    Log.d("AKCAppConfiguration", "checkmtls url:$urlString")
                    // Downloads the replacement certificate document from the mtlscert URL with a
                    // 5000 timeout; it is expected to be a JSON object holding "meta" and "cert"
                    // maps.
                    val bytes = HttpURLTools.getBytesFromHttpsUrl(urlString, 5000, null, null)
                    val jsonStr = String(bytes)
                    val fromJson: Map<String, Any> = Gson().fromJson(jsonStr, Map::class.java as Type)
                    Log.d("AKCAppConfiguration", "checkmtls success")
                    if (fromJson.isNotEmpty()) {
                        val meta = fromJson["meta"] as Map<String, Any>
                        val cert = fromJson["cert"] as Map<String, Any>
                        OneTimeCertData.kid = meta["kid"] as String
                        OneTimeCertData.share = meta["share"] as String
                        OneTimeCertData.iv = meta["iv"] as String
                        OneTimeCertData.pass = meta["pass"] as String
                        OneTimeCertData.cert = cert["cert"] as String
                        OneTimeCertData.key = cert["key"] as String

                        val kid = OneTimeCertData.kid.orEmpty()
                        val share = OneTimeCertData.share.orEmpty()
                        val iv = OneTimeCertData.iv.orEmpty()
                        val pass = OneTimeCertData.pass.orEmpty()
                        val cert1 = OneTimeCertData.cert.orEmpty()
                        val key = OneTimeCertData.key.orEmpty()
                        // Only when all six fields are non-empty is the certificate treated as
                        // renewed: the flag is cleared so no dialog appears, and the data is
                        // persisted with save().
                        if (kid.isNotEmpty() && share.isNotEmpty() && iv.isNotEmpty() && pass.isNotEmpty() && cert1.isNotEmpty() && key.isNotEmpty()) {
                            isValid = false
                            OneTimeCertData.save()
                        } else {
                            Log.e("AKCAppConfiguration", "mtls update error")
                            // A partial document is discarded entirely, so OneTimeCertData never
                            // holds a mix of new and old fields.
                            OneTimeCertData.kid = null
                            OneTimeCertData.share = null
                            OneTimeCertData.iv = null
                            OneTimeCertData.pass = null
                            OneTimeCertData.cert = null
                            OneTimeCertData.key = null
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AKCAppConfiguration", "checkmtls e:${e.message}")
                }
                // Reached only if the download, parse or field check failed to clear the flag.
                if (isValid) {
                    if (interruptTLSInvalid()){
                        // Spins without sleeping until a top activity exists and is not finishing,
                        // then shows the dialog on that activity's UI thread.
                        val activity = Ref.ObjectRef<Any>()
                        while (activity.element == null || (activity.element as Activity).isFinishing) {
                            activity.element = AKApplication.getTopActivity()
                        }
                        Log.d("AKCAppConfiguration", "checkmtls in activty:${activity.element}")
                        (activity.element as? Activity)?.runOnUiThread {
                            showMtlsExpiredDialog(activity)
                        }
                    }
                }
            }
        }

        return if (interruptTLSInvalid()) !isValid else true
    }

    /**
     * The value is in seconds since the epoch; 0 means unset, so mTLSIsValid falls back to the
     * certificate's end date.
     */
    fun mtlsExpireat() = (getConfigValue("mtls_expireat","d") as Double?)?.toLong() ?: 0L
    fun mtlscert(): String {
        return (getConfigValue("mtlscert","u") as String?) ?: "https://config.example/configuration/android_mtlscert_luobo"

    }

    /**
     * Bans a nick only if it contains any "nick-bans" entry, ignoring case, and the current
     * enterprise id is in "nick-bans-r" (an empty list there applies the ban to all). For example,
     * ["admin"] with nick "SuperAdmin" and no restriction list gives true.
     */
    fun isNickBan(nick: String): Boolean {
        val bans1 = getConfigValue("nick-bans","f") as List<String>? ?: listOf()
        var ret1 = false
        bans1.forEach {
            (nick.contains(it,ignoreCase = true)).apply { ret1 = ret1.or(this) }
        }
        val bans2 = getConfigValue("nick-bans-r","f") as List<String>? ?: listOf()
        var ret2 =true
        if (bans2.isNotEmpty()){
            ret2 = bans2.any { it.equals(AppConfigManager.getInstance().server.enterpriseId,ignoreCase = true) }
        }
        return ret1 && ret2
    }
    /**
     * The holder's element must be a Context. Confirm leads to the update check, and cancel to app
     * exit.
     */
    private fun showMtlsExpiredDialog(activity: Ref.ObjectRef<Any>) {
        val dialog = AKeyDialog(activity.element as Context).also {
            it.setTip(ContextStringUtils.getString(activity.element as Context,
                R.string.mtls_expire_hint
            ))
        }
        dialog.setPositiveButton(
            ContextStringUtils.getString(activity.element as Context,
                R.string.confirm
            )
        ) { view ->
            checkUpdateFromServer(activity, dialog, view)
        }
        dialog.setNegativeButton(
            ContextStringUtils.getString(activity.element as Context,
                R.string.cancel
            )
        ) { view ->
            exitAppOnCancel(dialog, activity, view)
        }
        // Touching outside the dialog does not close it, so the user must pick one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


    /**
     * Sends device and app details to the update endpoint. If an upgrade is offered and the
     * activity resolves to an IBaseActivity, it opens UpdateDialog; in every other case, including
     * a network error, it sends the user to the market. The loading dialog is dismissed on each
     * path.
     */
    private fun checkUpdateFromServer(
        activity: Ref.ObjectRef<Any>, loadingDialog: AKeyDialog, view: View
    ) {

        // LocaleList exists from API 24; earlier versions use Locale.getDefault(). The code is
        // built as language_country, e.g. "en_US".
        val language = if (Build.VERSION.SDK_INT >= 24) {
            LocaleList.getDefault()[0]
        } else Locale.getDefault()
        val langCode = language.language + "_" + language.country

        val serverID =
            (AppConfigManager.getInstance().getmEnterpriseCfg().currentEnterpriseInfo?.enterpriseID
                ?: "")
        // The manufacturer system property is preferred; if it is empty, Build.BRAND is used, and
        // either value is uppercased before sending.
        var manufacturer = AppConfigManager.getInstance().getPropValue("ro.product.manufacturer")
        if (manufacturer.isNullOrEmpty()) {
            manufacturer = Build.BRAND ?: ""
        }
        val sign: String = "carrot.chat.com".lowercase()
        manufacturer = manufacturer.uppercase()
        val update = hashMapOf(
            "current_version" to AppConfigManager.getInstance().version,
            "product_type" to "luobo",
            "device_system" to "android",
            "device_version" to Build.VERSION.RELEASE,
            "device_language" to langCode,
            "server_id" to serverID,
            "serial_number" to AppConfigManager.getInstance().getmLoginCfg().uuid,
            "package_name" to sign,
            "manufacturer" to manufacturer
        )
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // since the handlers touch dialogs and activities.
        ApiClientBuilder(
            AppConfigManager.getCountServerURL(), false, false
        ).getAKAPI(10).getUpdateRole(update).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
                if (it.returnCode == 0 && it.updateBean != null) {
                    if (it.updateBean.upgrade != 0) {
                        // IBaseActivity is used directly, while OldActivity and ActivitySupport
                        // expose one through iBaseActivity; any other type gives null and falls
                        // through to the market.
                        val baseActivity: IBaseActivity? = when (activity.element) {
                            is IBaseActivity -> {
                                activity.element as IBaseActivity
                            }
                            is OldActivity -> {
                                (activity.element as OldActivity).iBaseActivity
                            }
                            is ActivitySupport -> {
                                (activity.element as ActivitySupport).iBaseActivity
                            }
                            else -> null
                        }
                        if (baseActivity != null) {
                            val updateDialog = UpdateDialog(baseActivity)
                            // Removes earlier observers for this owner first, so repeated confirms
                            // do not stack observers that would each call init. The element must
                            // be a LifecycleOwner, or the cast throws.
                            UpdateManager.UpdateHelper.instance.updateBeanLiveData.removeObservers(activity.element as LifecycleOwner)
                            UpdateManager.UpdateHelper.instance.updateBeanLiveData.observe(
                                activity.element as LifecycleOwner
                            ) { updateBean: UpdateBean? ->
                                if (updateBean != null && updateBean.upgrade != 0) {
                                    if (UpdateManager.UpdateHelper.instance.hasShownAuto.not()) {
                                        updateDialog.init(false)
                                    }
                                }
                            }
                            loadingDialog.dismiss()
                            updateDialog.startCheckVersion(true)
                            return@subscribe
                        }
                    }
                }
                AkeyChatUtils.goToMarket(activity.element as Context)
                loadingDialog.dismiss()
            }) {
                AkeyChatUtils.goToMarket(activity.element as Context)
                loadingDialog.dismiss()
            }

    }

    /**
     * Dismisses the dialog, finishes the activity, then runs the application's exit preparation
     * and sends the stop-service broadcast through AppContextHolder, in that order.
     */
    private fun exitAppOnCancel(
        loadingDialog: AKeyDialog, activity: Ref.ObjectRef<Any>, view: View
    ) {
        loadingDialog.dismiss()
        (activity.element as Activity).finish()
        ((activity.element as Activity).application as AKApplication).doPreparedWorkBeforeExit(
            2, null
        )
        AppContextHolder.sendStopService(false, false, true)
    }

    /**
     * Returns null if any argument is empty or kid is unknown. Otherwise the stored share for kid
     * and the given share are combined into a Base64 key. Its first 32 bytes form an AES key, and
     * the Base64-decoded idps is decrypted with CBC and PKCS7 padding, using the Base64 iv. Any
     * failure is logged and returns null.
     */
    fun decrypBySecretShares(kid:String,share:String,iv:String,idps:String):ByteArray?{
        if (kid.isEmpty()||share.isEmpty()||iv.isEmpty()||idps.isEmpty()){
            Log.e("AKCAppConfiguration","invalid p")
            return null
        }
        // Only kids listed in kidSecrets can be decrypted; each one supplies the second share for
        // NativeSecretShares.
        if (kid !in kidSecrets){
            Log.e("AKCAppConfiguration","invalid kid:${kid},not in peks")
            return null
        }
        val sk = AKCEncryptWrapper.getInstance().NativeSecretShares(kidSecrets[kid]?.toByteArray(),share.toByteArray())
        if (sk != null){
            val ivBytes = Base64Codec.decode(iv)
            val symKey = Base64Codec.decode(sk)
            if (ivBytes != null&&symKey != null){
                try {
                    // A fixed 32-byte buffer gives a 256-bit AES key. If the decoded key is
                    // shorter than 32 bytes, arraycopy throws, and the catch below returns null.
                    val skey = ByteArray(32) { 0x0 }
                    System.arraycopy(symKey,0,skey,0,skey.size)
                    val sk = SecretKeySpec(skey,"AES")
                    val iv = IvParameterSpec(ivBytes)
                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                    cipher.init(Cipher.DECRYPT_MODE,sk,iv)
                    val encryptedBytes = Base64Codec.decode(idps)
                    val raw = cipher.doFinal(encryptedBytes)
                    return raw
                }catch (e:Throwable){
                    Log.e("AKCAppConfiguration","invalid cbc decrypt，$e")
                    return null
                }
            }else{
                Log.e("AKCAppConfiguration","invalid iv||key")
            }
        }else{
            Log.e("AKCAppConfiguration","invalid kid:${kid}")
        }
        return null
    }
    /**
     * Maps each kid to its stored secret share, used only by decrypBySecretShares.
     */
    private val kidSecrets = mapOf(
        Pair("e2dc3526a3bc26483359df6dea53b486","AZTKcPUwedUCXyGuZSOrLcC8tOSX/qx1cT5onuBDoIc41z8WxUaSbfrQF7UffMYM5TpJweo4P3cUygiTF2jRVQU/awPfjJyPWJoFiMNzLzLlEW1GQj8abmUSWcaVNDj1V2hz4QHwNUfv4+VWFoVIx2M="),
        Pair("53211c6919dc82aafb23d4df7fde548e","AXOzfcoa4WZan4/7nCCNVmADkOQ6jwL4cBhTqK2Gm1V+80IjaMy9pXC7spJa+nviSfSWf1RgCjlSOs3FMjKSxJ4L8lfjUZc1cmXgfqY7PO3C3VAhIWApiZr3H5fLGm8+D7Xp5sLAWVTDABSdmNovyOM="),
        Pair("54a71db3d0498d446689904586fe3625","AZohsjRF/krJbykWP5Ni2m67Y/6ZMk4YD7aTDkRTXB9s8mTqVixsDsELfRlm8cxoh49AoZS5PucmEnLWyXspk/k4On5wYXcTC6FhC81D2lIqqNiFtLG8aV/ojFgCHkvs9ZVovGtShsyYlPZ6u7jgRw7="))




}
