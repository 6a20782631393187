/*
 * Collects a password and nickname for sign-up, checks the password locally, then completes
 * registration with the server and stores the credentials. Pressing continue runs
 * verifyPasswordAndSignUp, which either verifies the pending sign-up request by code first or goes
 * straight to register. register builds a SignUpBuilder from the shared reqSignUpResult plus key
 * binding data and submits it. The response passes through updateUserAfterSignUp on the io
 * scheduler, then reaches onSignUpResult or onSignUpError on the main thread. Each step reads or
 * writes the pending request held by AppConfigManager, and register submits nothing when that
 * request is null.
 */
package ak.im

import ak.im.module.SignUpBuilder
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.SwipeBackActivity
import ak.im.ui.view.ClearEditText
import ak.im.ui.view.CustomTextView
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import carrot.chat.com.R
import event.FinishEvent
import app.event.LoginTypeHolder
import app.util.NetworkUtils
import crypto.Md5Utils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import network.BaseResponse
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BeepInputDataActivity : SwipeBackActivity() {
    private val TAG = "BeepInputDataActivity"
    /**
     * Remembers the enterprise name last drawn, so refreshServerInfo reloads the logo and label
     * only when the server's name differs.
     */
    private  var lastEnterpriseName = ""

    private fun initView(){
        val codeInput = findViewById<ClearEditText>(R.id.codeInput)
        val displayHideSwitch = findViewById<ImageView>(R.id.displayHideSwitch)
        AKTools.addClickListenerForPasswordSwitch(codeInput,displayHideSwitch)
        findViewById<CustomTextView>(R.id.tv_title_back).setOnClickListener(this::onBackClick)
        // One watcher is shared by both fields, so after every edit of either field continue is
        // re-evaluated and is enabled only while both password and nickname are non-empty.
        val inputStateWatcher = object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s != null){
                    findViewById<CustomTextView>(R.id.sign_continue).isEnabled = findViewById<ClearEditText>(R.id.codeInput).text.isNotEmpty() && findViewById<ClearEditText>(R.id.nickNameInput).text.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        findViewById<ClearEditText>(R.id.codeInput).addTextChangedListener(inputStateWatcher)
        findViewById<ClearEditText>(R.id.nickNameInput).addTextChangedListener(inputStateWatcher)
        findViewById<CustomTextView>(R.id.sign_continue).setOnClickListener(this::onSignContinueClick)
    }

    private fun verifyPasswordAndSignUp(){
        val pwd = findViewById<ClearEditText>(R.id.codeInput).text.toString().trim()
        val checkRet = AKTools.checkAKPwd(pwd)
        // A positive result means the password was rejected and is itself used as the string
        // resource id shown under the password field; any other value lets sign-up proceed.
        if(checkRet > 0){
            Log.w(TAG,"check password filed:${getString(checkRet)}")
            findViewById<CustomTextView>(R.id.error_pwd).text = ResourceUtils.getString(this,checkRet)
        }else{
            iBaseActivity.showPGDialog("")
            if(!AppConfigManager.isSupportSmsService()){
                // Without SMS service the sign-up request is verified with a fixed code
                AppConfigManager.getInstance().reqSignUpResult?.let {
                    AppConfigManager.getInstance().verifySMSCodeForSignUp(it.reqId,"1024")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { res->
                                        iBaseActivity.dismissPGDialog()
                                        // Only a zero return code stores the password on the
                                        // pending request and continues to register; any other
                                        // code shows the server's description under the password
                                        // field.
                                        if(res.returnCode == 0){
                                            AppConfigManager.getInstance().reqSignUpResult?.password = pwd
                                            register()
                                        }else {
                                            findViewById<CustomTextView>(R.id.error_pwd).text = res.description
                                        }
                                    },
                                    { e ->
                                        iBaseActivity.dismissPGDialog()
                                        Log.d(TAG,"verifySMSCodeForSignUp failed")
                                        findViewById<CustomTextView>(R.id.error_pwd).text = e.message ?: e.toString()
                                    }
                            )
                }
            }else{
                // In this branch no verification call is made; the password is put on the pending
                // request and register runs directly.
                AppConfigManager.getInstance().reqSignUpResult.let { it?.password = pwd }
                register()
            }
        }
    }

    private fun onBackClick(v:View){
        finish()
    }

    private fun onSignContinueClick(v:View){
        verifyPasswordAndSignUp()
    }

    private fun  register(){
        val nickName =  findViewById<ClearEditText>(R.id.nickNameInput).text.toString().trim()
        // Nickname and physical network availability are checked before anything is submitted;
        // each failure writes to the name error view and returns.
        if(nickName.isEmpty()){
            findViewById<CustomTextView>(R.id.error_name).text = ResourceUtils.getString(context, R.string.nickname_not_null)
            return
        }
        if(!NetworkUtils.isNetWorkAvailableInPhysical()){
            findViewById<CustomTextView>(R.id.error_name).text = ResourceUtils.getString(context, R.string.have_not_accessiable_network)
            return
        }
        val weChatIdInput = findViewById<ClearEditText>(R.id.nickNameInput)
        val weChatId = weChatIdInput?.text.toString().trim()
        // The nickname is written back onto the pending request first, so its fields and the new
        // request agree; the other request values are copied from that pending result.
        AppConfigManager.getInstance().reqSignUpResult?.let {
            it.nickname = nickName
            AppConfigManager.getInstance().phone = it.phone
            val req = SignUpBuilder()
            req.reqId = it.reqId
            req.password = it.password
            req.userName = it.userName
            req.nickname = it.nickname
            // The returned array's first element is sent as key data and its second as the serial
            // number.
            val akey = AKeyManager.getInstance().bindingAkeyWhenSignUp()
            req.keydata = akey[0]
            req.sn = akey[1]
            // Contact fields this screen does not collect are sent as empty strings.
            req.emailAddress = ""
            req.weChatNickName = weChatId
            req.bdsId = ""
            req.thurayaId = ""
            req.whatsAppId = ""
            // map runs updateUserAfterSignUp on the io scheduler, before results are observed on
            // the main thread.
            AppConfigManager.getInstance().doRealSignUp(req)
                    .map(this::updateUserAfterSignUp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe(this::onSignUpResult,this::onSignUpError)
        }
    }

    private fun onSignUpResult(baseData: BaseResponse){
        if(baseData.returnCode == 0){
            // On success the screen closes, then the pending password is saved both as an MD5 hash
            // and encrypted with the key's public key, the phone becomes the login key, and an
            // event asks for automatic login.
            finish()
            AppConfigManager.getInstance().reqSignUpResult?.let {
                val md5Pwd = Md5Utils.MD5Encode(it.password)
                val encryptedPwd = AKeyManager.getInstance().encryptPasswordByPublicKey(it.password)
                AppConfigManager.getInstance().savePassword(md5Pwd,encryptedPwd)
                AppConfigManager.getInstance().setLoginKey(it.phone)
                EventBusHelper.sendEvent(LoginTypeHolder("auto_login_after_sign_up"))
            }
        }else{
            // A non-zero return code keeps the screen open and shows the server's description
            // under the name field.
            Log.w(TAG,"check error:${baseData.description}")
            findViewById<CustomTextView>(R.id.error_name).text = baseData.description
        }
    }

    private fun onSignUpError(t:Throwable){
        Log.w(TAG,"check error message:${t.message}")
        AkeyChatUtils.logException(t)
        // Falls back to the throwable's string form when it carries no message.
        findViewById<CustomTextView>(R.id.error_name).text = t.message ?: t.toString()
    }

    private fun updateUserAfterSignUp(baseData: BaseResponse):BaseResponse{
        // Runs inside the stream before the main-thread hop; on success it records user name and
        // phone, and returns the response unchanged so onSignUpResult still sees its return code.
        if(baseData.returnCode == 0 ){
            AppConfigManager.getInstance().reqSignUpResult?.let {
                AppConfigManager.getInstance().setUsername(it.userName)
                AppConfigManager.getInstance().phone = it.phone
            }
        }
        return baseData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beep_input_data)
        // Registered for the whole life of the activity, so a FinishEvent posted elsewhere closes
        // this screen; the matching unregister is in onDestroy.
        EventBusHelper.register(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e:FinishEvent){
        finish()
    }

    private fun refreshServerInfo(){
        val server = AppConfigManager.getInstance().server
        server?.let { s->
            if(s.enterpriseName != lastEnterpriseName){
                GlideImageManager.instance.displayImage(s.enterpriseLogo, R.drawable.ic_default_server,findViewById<ImageView>(R.id.server_name_img))
                findViewById<CustomTextView>(R.id.server_name_txt).text = s.enterpriseId
                lastEnterpriseName = s.enterpriseName
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume rather than only at creation, so a server change made while
        // this screen was in the background is shown on return.
        refreshServerInfo()
    }
}
