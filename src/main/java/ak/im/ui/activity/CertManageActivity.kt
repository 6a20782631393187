/*
 * Certificate screen that collects name, phone, ID number and PIN in fields whose filters limit
 * length and characters. After the layout is set, init wires the views, and the keyboard done
 * action on the PIN field starts install. install reads the trimmed text of each field and passes
 * it through validateInput, which writes its result into a shared error-hint TextView. update and
 * revoke log a warning and return while caData is null.
 */
package ak.im.ui.activity

import ak.im.module.AKTextInputFilter
import ak.im.module.CAData
import ak.im.utils.Log
import ak.im.utils.ResourceUtils

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import carrot.chat.com.R

import util.IdNumberUtils

import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible

@Suppress("UNUSED_PARAMETER")
class CertManageActivity: SlideBaseActivity(){

    private var resumed = false
    private var titleView:TextView? = null
    private var otherOpView: View? = null
    private var mainHeadView:View? = null
    private var caData:CAData? = null
    private lateinit var installLayout:View
    private lateinit var caInfoLayout:View

    /**
     * Must run after setContentView, because every find call looks up views in the inflated
     * layout.
     */
    private fun init(){
        titleView = find(R.id.tv_title_back) as TextView
        titleView?.text = ResourceUtils.getString(context, R.string.my_ca)
        mainHeadView = findViewById(R.id.main_head)
        titleView!!.setOnClickListener{onBackClicked(this,it)}
        otherOpView = findViewById(R.id.iv_other_op)
        otherOpView.gone()
        //set edit text filter
        val etPhone = find(R.id.et_phone) as EditText
        // Limits: phone 11 characters through the number filter, name 4 through the Chinese-word
        // filter, ID 18 through the ID-number filter, PIN 10 through the number-alphabet filter.
        etPhone.filters = arrayOf(InputFilter.LengthFilter(11), AKTextInputFilter.numberFilter())
        val etName = find(R.id.et_name) as EditText
        etName.filters = arrayOf(InputFilter.LengthFilter(4), AKTextInputFilter.chineseWordFilter())
        val etId = find(R.id.et_id_no) as EditText
        etId.filters = arrayOf(InputFilter.LengthFilter(18), AKTextInputFilter.idNumberFilter())
        val etPin = find(R.id.et_pin) as EditText
        etPin.filters = arrayOf(InputFilter.LengthFilter(10), AKTextInputFilter.numberAlphaBetFilter())
        installLayout = find(R.id.ll_install)
        caInfoLayout = find(R.id.ll_ca_info)
        // The listener returns onPinEditorAction's flag, so the event counts as handled only when
        // install was triggered.
        etPin.setOnEditorActionListener { v, actionId, event ->
            onPinEditorAction(this, v, actionId, event)
        }
        setInitialState(true)
    }

    private fun onBackClicked(activity: CertManageActivity, view: View?) {
        activity.finish()
    }

    private fun onPinEditorAction(activity: CertManageActivity, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var consumed = false
        // Matches either the IME done action or an Enter key-down. An Enter key-up does not match,
        // so one physical press triggers install only once.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            v!!.install()
            consumed = true
        }
        return consumed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception from the window feature request, inflation or init is printed and
        // swallowed, so onCreate still returns normally.
        try {
            super.requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_cert_manage)
            init()
        }catch (te:Exception){
            te.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }
    private fun getName(): String {
        return (find(R.id.et_name) as EditText).text.toString().trim()
    }
    private fun getPhone(): String {
        return (find(R.id.et_phone) as EditText).text.toString().trim()
    }
    private fun getID(): String {
        return (find(R.id.et_id_no) as EditText).text.toString().trim()
    }
    private fun getPin(): String {
        return (find(R.id.et_pin) as EditText).text.toString().trim()
    }

    /**
     * Checks run in the order name, phone, ID, PIN, and only the first empty field gets reported.
     * For example, if both name and PIN are empty, only the name hint shows. The method returns
     * true only when all four are non-empty and checkIDNo accepts the ID, which also clears and
     * hides the hint.
     */
    private fun validateInput(name: String, phone: String, idNo: String, pin: String): Boolean {
        val tv = find(R.id.tv_error_hint) as TextView
        when {
            name.isEmpty() -> {
                tv.text = ResourceUtils.getString(context, R.string.name_code_empty_hint)
                tv.visible()
            }
            phone.isEmpty() -> {
                tv.text = ResourceUtils.getString(context, R.string.phone_code_empty_hint)
                tv.visible()
            }
            idNo.isEmpty() -> {
                tv.text = ResourceUtils.getString(context, R.string.id_code_empty_hint)
                tv.visible()
            }
            pin.isEmpty() -> {
                tv.text = ResourceUtils.getString(context, R.string.pin_code_empty_hint)
                tv.visible()
            }
            else -> {
                if (IdNumberUtils.checkIDNo(idNo)) {
                    tv.text = ""
                    tv.gone()
                    return true
                } else {
                    tv.text = ResourceUtils.getString(context, R.string.id_code_error_hint)
                    tv.visible()
                }
            }
        }
        return false
    }

    fun View.gotoRepeatPin() {
        startActivity(Intent(this@CertManageActivity, ResetPinActivity::class.java))
    }

    /**
     * Declared as a View extension so the editor listener can call v.install(). The field values
     * are read fresh through find on every call.
     */
    fun View.install() {
        val name = getName()
        val phone = getPhone()
        val idNo = getID()
        val pin = getPin()
        if (!validateInput(name, phone, idNo, pin)) {
            Log.w(TAG, "illegal data do not continue")
            return
        }

    }

    private fun setInitialState(initial: Boolean) {
    }
    fun View.update() {
        // Nothing runs past this guard until caData has been set.
        if (caData === null) {
            Log.w(TAG, "ca data is null")
            return
        }
    }

    fun View.revoke() {
        if (caData === null) {
            Log.w(TAG, "ca data is null")
            return
        }
    }

    companion object {
        private const val TAG = "CertManageActivity"
    }

}
