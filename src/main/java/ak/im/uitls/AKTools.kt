/*
 * Gathers static helpers, callable from Java, for password input, language names, complaint
 * labels, number formatting and turning server records into ContentValues. Its largest part drives
 * a cancel-complaint dialog. The code button sends a cancel request and starts a countdown. The
 * submit button sends the typed code along with the request id that step stored. Closing the
 * dialog stops the countdown. The countdown handle and remaining seconds live in the companion
 * object and are shared by every dialog, while AppConfigManager's complaint-code-time map, keyed
 * by the request string, lets a reopened dialog resume a countdown begun under a minute earlier.
 */
package ak.im.uitls

import ak.application.AKApplication
import ak.im.module.ComplaintCodeTime
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import app.smack.BulkCancelComplaintIQ
import app.smack.CanceledComplainIQ
import app.smack.CanceledComplainReqIQ
import ak.view.AKeyDialog
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import carrot.chat.com.R
import app.event.ToastEventFactory
import com.asim.protobuf.Akeychat
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import ui.ViewVisibilityUtils
import io.reactivex.disposables.Disposable
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.doAsync

class AKTools {
    companion object {
        /**
         * Handle of the current countdown subscription. It is shared by every dialog:
         * startCountdown overwrites it, resetVerifyCode disposes it, and cancelComplaint returns
         * whatever it holds at the time of the call.
         */
        private var countdownDisposable: Disposable? = null
        /**
         * Remaining seconds of the current countdown. startCountdown writes it, and each emitted
         * tick decrements it.
         */
        private var countdownSeconds = 10

        private fun togglePasswordVisibility(passwordInput: EditText, displayHideSwitch: ImageView, view: View) {
            val inputText = passwordInput.text.toString().trim()

            // Only this exact type combination counts as hidden, so any other input type is
            // switched to the hidden password type.
            if (passwordInput.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                passwordInput.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                displayHideSwitch.setImageResource(R.drawable.ic_pwd_display_gray)
            } else {
                displayHideSwitch.setImageResource(R.drawable.ic_pwd_hide_gray)
                passwordInput.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }

            // This puts the cursor at the length of the trimmed text once the type changes. For
            // empty text the selection is left alone.
            if (!TextUtils.isEmpty(inputText)) {
                passwordInput.setSelection(inputText.length, inputText.length)
            }
        }

        private fun onCancelComplaintClicked(
            context: Activity,
            iq: String,
            isBulk: Boolean,
            list: List<String>,
            req: Ref.ObjectRef<String>,
            view: View
        ) {
            // The countdown starts on the UI thread before any network work, so the button is
            // disabled even if the request later fails.
            startCountdown(view as TextView, context)
            context.doAsync {
                // The timestamp is stored with an empty request id before sending. Reopening the
                // dialog within a minute then resumes the countdown even when no id comes back.
                AppConfigManager.getInstance().getComplaintCodeTimeHashMap()[iq] =
                        ComplaintCodeTime(System.currentTimeMillis(), "", iq)
                try {
                    if (isBulk) {
                        // A null mResponse makes the '!!' throw, and that exception ends up in the
                        // catch below, which shows the generic failure toast.
                        val mResponse = (XMPPConnectionManager.getInstance()
                            .sendIQDirectly(BulkCancelComplaintIQ(list)) as BulkCancelComplaintIQ).mResponse!!
                        if (mResponse.result.returnCode == 0) {
                            // On success the server's request id goes both into the stored map
                            // entry, for a later reopened dialog, and into req, which
                            // submitCancelComplaint reads for this dialog.
                            if (mResponse.hasReqid()) {
                                val time = AppConfigManager.getInstance().getComplaintCodeTimeHashMap()[iq]
                                time?.req = mResponse.reqid
                                req.element = mResponse.reqid
                            }
                        } else {
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(mResponse.result.description))
                            Log.e(context.localClassName, "BulkCancelComplaintIQ failed ,$mResponse")
                        }
                    } else {
                        val response = (XMPPConnectionManager.getInstance()
                            .sendIQDirectly(CanceledComplainReqIQ(iq)) as CanceledComplainReqIQ).getmResponse()
                        Log.i(context.localClassName, "result is $response")
                        // In single mode a nonzero return code is only logged above. No toast is
                        // shown, and req keeps its previous value.
                        if (response.result.returnCode == 0 && response.hasReqid()) {
                            val time = AppConfigManager.getInstance().getComplaintCodeTimeHashMap()[iq]
                            time?.req = response.reqid
                            req.element = response.reqid
                        }
                    }
                } catch (e: Exception) {
                    Log.i(context.localClassName, "$isBulk CancelComplaintIQ failed," + e.message)
                    e.printStackTrace()
                    EventBusHelper.sendEvent(
                        ToastEventFactory.newToastEvent(
                            ResourceUtils.getString(
                                context,
                                R.string.add_new_user_failure
                            )
                        )
                    )
                }
            }
        }

        /**
         * Used as the dialog's dismiss listener, so closing the dialog in any way stops the
         * countdown. The map entry is kept, so a reopened dialog can still resume it.
         */
        private fun resetVerifyCodeOnDismiss(view: TextView, di: DialogInterface?) {
            resetVerifyCode(view)
        }

        private fun dismissDialog(aKeyDialog: AKeyDialog, view: View) {
            aKeyDialog.dismiss()
        }

        private fun submitCancelComplaint(
            text: EditText,
            context: Activity, req: Ref.ObjectRef<String>, iq: String, dialog: AKeyDialog, errorHint: TextView?,
            onResult: (response: Akeychat.CanceledComplainResponse) -> Unit,
            view: View
        ) {
            // With no code typed, nothing is sent and the dialog stays open.
            val code = text.text
            if (code == null || code.isEmpty()) {
                return
            }
            context.doAsync {
                try {
                    val response =
                        (XMPPConnectionManager.getInstance().sendIQDirectly(
                            CanceledComplainIQ(
                                if (req.element.isEmpty()) iq else req.element!!,
                                code.toString()
                            )
                        ) as CanceledComplainIQ).getmResponse()
                    val result = response.result
                    // The IQ is sent on a background thread, and view changes are posted back to
                    // the UI thread.
                    context.runOnUiThread {
                        // 0 and 20113 close the dialog and hide the hint, 20112 only closes it, others show the error
                        when (result.returnCode) {
                            0, 20113 -> {
                                ViewVisibilityUtils.gone(errorHint)
                                dialog.dismiss()
                            }
                            20112 -> {
                                dialog.dismiss()
                            }
                            else -> {
                                if (errorHint != null) {
                                    ViewVisibilityUtils.visible(errorHint)
                                    errorHint.text = result.description
                                }
                            }
                        }
                        // onResult runs for every return code, after the dialog has been handled.
                        // It is not called when the request throws.
                        onResult(response)
                    }
                } catch (e: Exception) {
                    // On any exception the dialog is closed and a generic failure toast is sent,
                    // so the user is not left with a dialog that cannot respond.
                    context.runOnUiThread { dialog.dismiss() }
                    Log.e(context.localClassName, "CancelComplaintSubmitIQ failed error is " + e.message)
                    EventBusHelper.sendEvent(
                        ToastEventFactory.newToastEvent(
                            ResourceUtils.getString(
                                context,
                                R.string.add_new_user_failure
                            )
                        )
                    )
                }

            }
        }

        /**
         * Stops the countdown and re-enables the verify code button.
         * @param view TextView
         */
        private fun resetVerifyCode(view: TextView) {
            // Disposes whichever countdown is current in the shared field, not necessarily the one
            // started for this view.
            countdownDisposable?.dispose()
            view.text = ResourceUtils.getString(view.context, R.string.get_verify_code)
            view.isEnabled = true
        }

        private fun startCountdown(view: TextView, activity: Activity, seconds: Int = 60) {
            // The counter is reset before the first label is drawn, so the button shows the full
            // starting value right away.
            countdownSeconds = seconds
            view.isEnabled = false
            view.text = ResourceUtils.getString(activity, R.string.get_sms_again, countdownSeconds)
            // The interval emits immediately and then once a second. Each item decrements the
            // shared counter on an io thread, and the new value is delivered to onCountdownTick on
            // the main thread.
            countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map {
                    Thread.sleep(1000)
                    countdownSeconds -= 1
                    countdownSeconds
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onCountdownTick(view, activity, it)
                }
        }

        private fun onCountdownTick(
            textView: TextView,
            activity: Activity, integer: Int?
        ) {
            // A null value is handled like any nonzero value, meaning the label just shows the
            // count.
            if (integer == null || integer != 0) {
                textView.text = ResourceUtils.getString(activity, R.string.get_sms_again, integer)
            } else {
                // At zero the label and enabled state are restored, and resetVerifyCode then
                // disposes the subscription so no more ticks arrive.
                textView.text = ResourceUtils.getString(activity, R.string.get_verify_code)
                textView.isEnabled = true
                resetVerifyCode(textView)
            }
        }

        @JvmStatic
        fun addClickListenerForPasswordSwitch(passwordInput: EditText, displayHideSwitch: ImageView) {
            displayHideSwitch.setOnClickListener { view ->
                togglePasswordVisibility(passwordInput, displayHideSwitch, view)
            }
        }

        @JvmStatic
        fun cancelComplaint(
            phone: String,
            list: MutableList<String>,
            context: Activity,
            isBulk: Boolean = false,
            onResult: (response: Akeychat.CanceledComplainResponse?) -> Unit
        ): Disposable? {
            // In bulk mode the items are joined with no separator, so ["a", "b"] becomes "ab".
            // This string is the key in the complaint-code-time map. Single mode reads list[0], so
            // an empty list throws here.
            val iq = if (!isBulk) list[0]
            else {
                val builder = StringBuilder()
                for (item in list) {
                    builder.append(item)
                }
                builder.toString()
            }
            Log.debug(context.localClassName, "iq is $iq")
            val dialog = AKeyDialog(context)
            val contentView = context.layoutInflater.inflate(R.layout.complaint_submit_layout, null)
            val codeButton = contentView.findViewById<TextView>(R.id.btn)
            val codeInput = contentView.findViewById<EditText>(R.id.code)
            // req is shared by the code button and the submit button. The code step fills it with
            // the server request id, and submit falls back to iq while it is still empty.
            val req = Ref.ObjectRef<String>().apply {
                element = ""
            }
            val countryBeanByPhone = AppConfigManager.getInstance()
                .getCountryBeanByPhone(phone)

            contentView.findViewById<TextView>(R.id.phone).text =
                ResourceUtils.getString(context, R.string.ca_phone) + AkeyChatUtils.newShowPhone(
                    phone,
                    countryBeanByPhone
                )
            codeButton.setOnClickListener { v ->
                onCancelComplaintClicked(
                    context,
                    iq,
                    isBulk,
                    list,
                    req,
                    v
                )
            }
            // Resumes a countdown begun at most 59 s ago. For example, an elapsed time of 12,500
            // ms gives 12 whole seconds, so the countdown restarts at 60 − 12 = 48. Older entries
            // are removed, so the button starts enabled.
            if (AppConfigManager.getInstance().getComplaintCodeTimeHashMap().containsKey(iq)) {
                val time = AppConfigManager.getInstance().getComplaintCodeTimeHashMap()[iq]
                val elapsed = System.currentTimeMillis() - time!!.time
                if (elapsed <= 59 * 1000) {
                    // The stored request id is restored so that submit uses it without the code
                    // being sent again.
                    req.element = time.req
                    startCountdown(codeButton, context, 60 - (elapsed / 1000).toInt())
                } else {
                    AppConfigManager.getInstance().getComplaintCodeTimeHashMap().remove(iq)
                }
            }
            dialog.setOnDismissListener { di -> resetVerifyCodeOnDismiss(codeButton, di) }

            contentView.findViewById<TextView>(R.id.cancel)
                .setOnClickListener { v -> dismissDialog(dialog, v) }

            val errorHint: TextView = contentView.findViewById(R.id.error_hint)
            val submitButton = contentView.findViewById<Button>(R.id.submit)
            submitButton.setOnClickListener { v ->
                submitCancelComplaint(codeInput, context, req, iq, dialog, errorHint, onResult, v)
            }
            // The error hint starts hidden and is shown only when submit gets a return code
            // outside the handled ones.
            ViewVisibilityUtils.gone(errorHint)
            dialog.setContentView(contentView)
            dialog.setViewWidth(270)
            dialog.show()
            // This returns the disposable present when the dialog opens, which is the resumed
            // countdown, an earlier one, or null. Countdowns started later by a click replace the
            // field and are not reflected in it.
            return countdownDisposable
        }

        // Returns -1 for a valid password, otherwise the id of the error message
        @JvmStatic
        fun checkAKPwd(pwd: String): Int {
            // The result of this call is not used, so an empty password goes on to the checks
            // below.
            TextUtils.isEmpty(pwd)

            // Each failing check overwrites result, so the last failing check wins. For example,
            // "abc" first gets pwd_length_less, but it has no digit, so
            // pwd_must_include_number_and_letter is returned.
            var result = -1
            var length = pwd.length

            if (length in 8..30) {

            } else {
                result = R.string.pwd_length_less
            }
            // Any character outside 0x21–0xFF fails this check. That includes the space, control
            // characters and anything above 0xFF.
            var pattern = "[^\\x21-\\xff]"
            var m =
                Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(pwd)
            if (m.find()) {
                result = R.string.pwd_contains_illegal_chars
            }
            pattern = "[0-9]+"
            m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(pwd)
            var hasDigit = false; var hasLetter = false;
            if (m.find()) {
               hasDigit=true
            }
            // Because the pattern is compiled case-insensitively, uppercase letters also count as
            // letters here.
            pattern = "[a-z]+"
            m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(pwd)
            if (m.find()) {
             hasLetter=true
            }
            if(!hasDigit || !hasLetter){
                result = R.string.pwd_must_include_number_and_letter
            }
            return result
        }

        @JvmStatic
        fun getChoseLanName(context: Context, language: Int): String {
            // Only codes present in the map are matched against the names below. The value 0
            // always means the system language.
            val integerStringHashMap = getIntegerStringHashMap()!!
            var lanStr = ""
            if (language == 0) {
                lanStr = ResourceUtils.getString(context, R.string.multilingual_sys)
            } else if (integerStringHashMap.containsKey(language)) {
                when (integerStringHashMap[language]!!) {
                    "zh-Hans" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_cn)
                    }
                    "zh-Hant" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_scn)
                    }
                    "en" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_en)
                    }
                    "vi" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_vi)
                    }
                    "ar-AE" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_ar)
                    }
                    "es-ES" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_es)
                    }
                    "fr-FR" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_fr)
                    }
                    "id-ID" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_id)
                    }
                    "ja-JP" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_ja)
                    }
                    "pt-BR" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_pt)
                    }
                    "ru-RU" -> {
                        lanStr = ResourceUtils.getString(context, R.string.multilingual_ru)
                    }
                }
            }

            // When no name was found, the first entry in lanResourceDatas whose lng_code hash code
            // equals language gives its native name. If no entry matches, the English label is
            // used.
            if (lanStr.isEmpty()) {
                lanStr = AppConfigManager.getInstance()
                    .lanResourceDatas.find {
                        Log.i("AKTools", "index:current:" + it.lng_code)
                        it.lng_code.hashCode() == language
                    }
                    ?.run {
                        this.lng_nativename
                    } ?: ResourceUtils.getString(context, R.string.multilingual_en)
            }
            return lanStr
        }

        @JvmStatic
        fun getGroupList(
                roomInfos: List<Akeychat.MucRoomInfo>,
                set: HashSet<String>,
                isReset: Boolean
        ): List<ContentValues> = runBlocking(Dispatchers.Default) {
            if (!isReset) {
                // Without reset, each record goes through generateAGroupToSave, and this branch
                // adds nothing to set.
                roomInfos.map { async { GroupManager.getInstance().generateAGroupToSave(it, true) } }
            } else {
                roomInfos.map {
                    async {
                        val groupBean = GroupManager.getInstance().generateAGroup(it, true)
                        // Coroutines on the Default pool add to set at the same time, so each add
                        // is made under a lock on set.
                        synchronized(set) { set.add(groupBean.name) }
                        GroupManager.getInstance().addGroupToRam(groupBean)
                        GroupManager.getInstance().getGroupContentValues(groupBean)
                    }
                }
            }.awaitAll().filterNotNull()
        }

        @JvmStatic
        fun getIntegerStringHashMap(): LinkedHashMap<Int, String>? {
            // The map holds three entries, 1 to 3. getChoseLanName reads it to turn a language
            // number into a code.
            val lng = LinkedHashMap<Int, String>()
            lng[1] = "zh-Hans"
            lng[2] = "zh-Hant"
            lng[3] = "en"
            return lng
        }

        @JvmStatic
        fun getLanCurrentName(context: Context, language: Int, lanCode: String): String {
            var zh = ""
            // Any number not listed leaves zh empty and falls through to the lookups below.
            when (language) {
                1 -> zh = ResourceUtils.getString(context, R.string.lng_langname_zh_CN)
                2 -> zh = ResourceUtils.getString(context, R.string.lng_langname_zh_HK)
                3 -> zh = ResourceUtils.getString(context, R.string.lng_langname_en_US)
                4 -> zh = ResourceUtils.getString(context, R.string.lng_langname_vi_VN)
                95406413 -> zh = ResourceUtils.getString(context, R.string.lng_langname_de_DE)
                93023040 -> zh = ResourceUtils.getString(context, R.string.lng_langname_ar_AE)
                96747053 -> zh = ResourceUtils.getString(context, R.string.lng_langname_es_ES)
                97640813 -> zh = ResourceUtils.getString(context, R.string.lng_langname_fr_FR)
                99994381 -> zh = ResourceUtils.getString(context, R.string.lng_langname_id_ID)
                100828572 -> zh = ResourceUtils.getString(context, R.string.lng_langname_ja_JP)
                106935481 -> zh = ResourceUtils.getString(context, R.string.lng_langname_pt_BR)
                108812813 -> zh = ResourceUtils.getString(context, R.string.lng_langname_ru_RU)
            }
            if (zh.isEmpty()) {
                if (AKApplication.serverStrings != null) {
                    // The server key is built from the code with '-' replaced by '_'. For example,
                    // "de-DE" becomes "lng_langname_de_DE".
                    zh = "lng_langname_"+lanCode.replace("-","_")
                    zh =
                        AKApplication.serverStrings.getServerString(zh)?:""
                }
                if (zh.isEmpty()) {
                    // The last fallback is the native name of the lanResourceDatas entry whose
                    // lng_code hash code equals language, or else lanCode as given.
                    zh = AppConfigManager.getInstance().lanResourceDatas.find {
                        Log.i("AKTools", "index:current:" + it.lng_code)
                        it.lng_code.hashCode() == language
                    }?.run {
                        this.lng_nativename
                    } ?: lanCode
                }
            }
            return zh
        }

        @JvmStatic
        fun getStrForComplaint(des: String, context: Context): String {
            // strs and rids are parallel arrays, so position i in strs picks rids[i]. For example,
            // "porn" at index 2 gives complain_submit_3.
            val strs = arrayOf("cheat", "gamble", "porn", "violent", "politic", "tort", "masquerade", "other")
            val rids = intArrayOf(
                R.string.complain_submit_1,
                R.string.complain_submit_2,
                R.string.complain_submit_3,
                R.string.complain_submit_4,
                R.string.complain_submit_5,
                R.string.complain_submit_6,
                R.string.complain_submit_7,
                R.string.complain_submit_8
            )
            val index = strs.indexOf(des)
            // indexOf returns -1 for an unknown key, and then des is returned unchanged.
            return if (index in 0 until (strs.size)) {
                context.getString(rids[index])
            } else {
                des
            }
        }

        @JvmStatic
        fun getStrangerList(strangerInfos: List<Akeychat.StrangerInfo>): List<ContentValues> =
                runBlocking(Dispatchers.Default) {
                    // Each record is converted on the Default dispatcher while the caller blocks.
                    // Order is kept, and null results are dropped.
                    strangerInfos.map { async { UserManager.getInstance().generateAStrangerToSave(it) } }.awaitAll()
                            .filterNotNull()
                }

        @JvmStatic
        fun getTranslateLanCurrentName(context: Context, language: String):String{
            // Both the short code and the region code map to the same label, so "en" and "en-US"
            // give the same text.
            return when(language){
                "zh-Hans","zh-CN"-> ResourceUtils.getString(context, R.string.lng_langname_zh_CN)
                "zh-Hant","zh-HK"  ->ResourceUtils.getString(context, R.string.lng_langname_zh_HK)
                "en","en-US"->ResourceUtils.getString(context, R.string.lng_langname_en_US)
                "vi","vi-VN"->ResourceUtils.getString(context, R.string.lng_langname_vi_VN)
                "ar-AE"->ResourceUtils.getString(context, R.string.lng_langname_ar_AE)
                "de-DE"->ResourceUtils.getString(context, R.string.lng_langname_de_DE)
                "es-ES"->ResourceUtils.getString(context, R.string.lng_langname_es_ES)
                "fr-FR"->ResourceUtils.getString(context, R.string.lng_langname_fr_FR)
                "id-ID"->ResourceUtils.getString(context, R.string.lng_langname_id_ID)
                "ja-JP"->ResourceUtils.getString(context, R.string.lng_langname_ja_JP)
                "pt-BR"->ResourceUtils.getString(context, R.string.lng_langname_pt_BR)
                "ru-RU"->ResourceUtils.getString(context, R.string.lng_langname_ru_RU)
                "zh-TW"->ResourceUtils.getString(context, R.string.lng_langname_zh_TW)
                else->{
                    // Codes not listed are looked up as server strings under "lng_langname_" with
                    // '-' replaced by '_'. If nothing is found, the result is an empty string.
                    if(AKApplication.serverStrings != null) {
                        AKApplication.serverStrings.getServerString("lng_langname_" + language.replace("-","_"))?:""
                    }else{
                        ""
                    }
                }
            }
        }

        //转换整型为ip
        @JvmStatic
        @Throws(UnknownHostException::class)
        fun intToIp(ip: Int): String {
            val bs = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(ip)).array()
            return InetAddress.getByAddress(bs).hostAddress
        }

        @JvmStatic
        fun removeLeadingZeros(value: String): String {
            var start = 0
            val length = value.length
            if (length == start) {
                return ""
            } else {
                // start counts the leading '0' characters. "007" gives start 2 and returns "7",
                // while "000" gives start 3 and returns "".
                while (start < length && value[start] == '0') {
                    ++start
                }

                // When there are no leading zeros, the original string is returned without taking
                // a substring.
                return if (start == 0) value else value.substring(start)
            }
        }

    }
}
