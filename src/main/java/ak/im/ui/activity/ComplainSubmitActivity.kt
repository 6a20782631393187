/*
 * Lets the user attach up to nine images and text to a complaint about a user or group, then
 * uploads it as a multipart form. The urls list drives the image grid, with the ADD entry as its
 * trailing "add image" cell, and each change to it recounts the images and re-checks whether
 * submission is allowed. Submitting sends the images, their MD5 list and target details to the
 * main complaint API. If that reports a 404, the same parts are resent with extra fields to a
 * fallback host, which can be switched and retried when a request fails. On success it either
 * opens a result screen or queries the new complaint over XMPP and opens the complaint list.
 */
package ak.im.ui.activity

import adapter.ComplainListAdapter
import ak.application.AKApplication
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.EnterpriseManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.view.AkeyGridView
import ak.im.ui.view.ContentEditText
import ak.im.ui.view.CustomTextView
import ak.im.ui.view.LanButton
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import app.smack.QueryNewComplaintIQ
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.CheckBox
import app.net.ComplaintApi
import com.asim.protobuf.Akeychat
import crypto.Md5Utils
import app.event.EmptyMarkerP
import app.event.MessageTypeEvent
import java.util.HashMap
import app.util.NetworkUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import carrot.chat.com.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ComplainSubmitActivity : SwipeBackActivity() {
    /**
     * Kept so image additions and deletions can refresh the grid; it is built in init over the
     * same urls list, so changes made to urls show after notifyDataSetChanged.
     */
    var complainListAdapter: ComplainListAdapter? = null
    /**
     * Chosen image paths in order, plus the ADD placeholder at the end while fewer than nine
     * images are held; with nine images the placeholder is dropped.
     */
    val urls = arrayListOf<String>()

    var complainType: String = ""
    var complain_target: String = ""
    var complain_target_id: String = ""
    var nickName: String = ""
    /**
     * Removes the grid entry at position. Example: nine images and no placeholder, delete one,
     * size becomes 8 and ADD is appended again; with eight images plus ADD, size is also 8 after
     * removal but ADD is already present and is not added twice.
     */
    fun deleteChoosedImg(position: Int) {
        urls.removeAt(position)
        if (urls.size == 8) {
            if (!urls.contains(ADD)) urls.add(ADD)
        }
        complainListAdapter?.notifyDataSetChanged()
        setSizeTxt()
        // size > 1 means at least one real image sits beside the placeholder, and the privacy box
        // must also be ticked.
        findViewById<LanButton>(R.id.sureBtn).isEnabled =
            urls.size > 1 && findViewById<CheckBox>(R.id.check_privacy).isChecked
    }

    fun init() {
        // The placeholder goes in before the adapter is built, so the grid opens with only the
        // "add image" cell.
        urls.add(ADD)
        findViewById<CustomTextView>(R.id.back).setOnClickListener(::onBackClick)
        complainListAdapter = ComplainListAdapter(this, urls, this)
        findViewById<CustomTextView>(R.id.type).text =
            ResourceUtils.getString(context, R.string.complain_submint_10, intent.getStringExtra("name") + "")
        complainType = intent.getStringExtra("type") ?: ""
        complain_target = intent.getStringExtra("target") ?: ""
        complain_target_id = intent.getStringExtra("id") ?: ""
        // Keeps only the part before "@", so "abc@host" becomes "abc"; lookups and the form field
        // use this short id.
        if (complain_target_id.isNotEmpty() && complain_target_id.contains("@")) {
            complain_target_id = complain_target_id.split("@")[0]
        }
        // Privacy is ticked by default, yet the submit button is still disabled at the end of init
        // until an image is chosen.
        findViewById<CheckBox>(R.id.check_privacy).isChecked = true
        findViewById<CheckBox>(R.id.check_privacy).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LanButton>(R.id.sureBtn).isEnabled = urls.size > 1 && isChecked
        }
        findViewById<AkeyGridView>(R.id.listView).adapter = complainListAdapter
        setSizeTxt()
        findViewById<ContentEditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Shows the current character count against 200; the count is display only here.
                findViewById<CustomTextView>(R.id.text_size).text =
                    "(${findViewById<ContentEditText>(R.id.content).text.length}/200)"
            }

            override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        findViewById<LanButton>(R.id.sureBtn).setOnClickListener(::onSubmitClick)

        // Disabled last so no earlier listener setup leaves it enabled before any image is picked.
        findViewById<LanButton>(R.id.sureBtn).isEnabled = false
    }

    // 处理选择图片结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 17 is the request code whose result carries the picked paths under "imageUrl"; an empty
        // or missing list leaves urls unchanged but still re-evaluates the button.
        if (requestCode == 17) {
            val imageUrls = data?.getStringArrayListExtra("imageUrl")
            if (imageUrls != null && imageUrls.size > 0) {
                // Only the placeholder is present, so the picks replace it; ADD is re-added unless
                // all nine slots were filled.
                if (urls.size == 1) {
                    urls.clear()
                    urls.addAll(imageUrls)
                    if (urls.size <= 8) urls.add(ADD)
                } else {
                    // Drops the trailing placeholder before merging. Example: 5 images, 6 picked,
                    // 5 + 6 > 9, number = 9 - 5 - 1 = 3, indexes 0..3 add four picks for nine
                    // images and no placeholder.
                    urls.removeAt(urls.lastIndex)
                    if (urls.size + imageUrls.size > 9) {
                        val number = 9 - urls.size - 1
                        for (index in 0..number) {
                            urls.add(imageUrls[index])
                        }
                    } else {
                        urls.addAll(imageUrls)
                    }
                    if (urls.size < 9) urls.add(ADD)
                }
                complainListAdapter?.notifyDataSetChanged()
                setSizeTxt()
            }
            findViewById<LanButton>(R.id.sureBtn).isEnabled = urls.size > 1 && findViewById<CheckBox>(R.id.check_privacy).isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the window content is set, so it comes ahead of super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_submit)
        // Registered before init and released in onDestroy so MessageTypeEvent only reaches a live
        // activity.
        EventBusHelper.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageTypeEvent) {
        // Ignored unless this screen is on top, so a hidden instance does not open the web page.
        if (AKApplication.getTopActivity() != this@ComplainSubmitActivity) return
        AkeyChatUtils.startWebActivity(event.type, this@ComplainSubmitActivity)
    }

    fun setSizeTxt() {
        // Counts only real images by leaving out the placeholder.
        val size = if (urls.contains(ADD)) urls.size - 1 else urls.size
        findViewById<CustomTextView>(R.id.sizeTitle).text =
            ResourceUtils.getString(context, R.string.complain_submit_num, size.toString())
    }

    /**
     * 提交投诉请求
     */
    @SuppressLint("CheckResult")
    fun submitComplain() {
        // Runs off the main thread (called from doAsync in onSubmitClick); no subscribeOn is set,
        // so the request is subscribed on that background thread and results are delivered on the
        // main thread.
        val api = AkeyChatUtils.baseApi(true, null)
        val list = java.util.ArrayList<MultipartBody.Part>()
        val md5s = java.util.ArrayList<String>()
        urls.forEach {
            if (ADD != it) {
                // Vault paths are copied to a temporary file so the hash and upload read plain
                // bytes; other paths are used directly.
                val f = if (FileUtil.isVaultPath(it)) FileUtil.copyVaultFileToTemp(it) else java.io.File(it)
                // md5s stays in the same order as the file parts and is sent as a JSON array under
                // "md5s".
                md5s.add(Md5Utils.calculateMD5(f))
                val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), f)
                val description = MultipartBody.Part.createFormData("FileData", f.name, requestBody)
                list.add(description)
            }
        }
        val map = HashMap<String, RequestBody>()
        val role_user = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.user_role_id)
        map["target_role"] = role_user
        val type = RequestBody.create(MediaType.parse("text/plain"), complain_target)
        map["target_type"] = type
        val targetId = RequestBody.create(MediaType.parse("text/plain"), complain_target_id)
        map["target_id"] = targetId
        val complainTypee = RequestBody.create(MediaType.parse("text/plain"), complainType)
        map["complain_type"] = complainTypee


        val contentText =
            RequestBody.create(MediaType.parse("text/plain"), findViewById<ContentEditText>(R.id.content).text.let {
                if (it.isNullOrEmpty()) "" else it.toString()
            })
        map["content"] = contentText
        val userAkeyId = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.akeyId)
        map["akeyid"] = userAkeyId
        Log.i("ComplainSubmitActivity", "md5 is ${com.alibaba.fastjson.JSON.toJSONString(md5s)}")
        val item = RequestBody.create(MediaType.parse("text/plain"), com.alibaba.fastjson.JSON.toJSONString(md5s))
        map["md5s"] = item
        var userAkeyIdTarget = ""
        // For a user target the account status becomes a number: CANCELEDUSER 2, LOCKEDUSER 1,
        // NORMALUSER or anything else 0. If the user is not found, "target_akeyban" is not sent
        // and nickName and the target id keep their earlier values.
        if ("user" == complain_target) {
            val user = UserManager.getInstance().getUserInfoByName(complain_target_id)
            user?.let {
                var status = 0
                val accounStatus = "" + it.accountStatus
                when {
                    accounStatus == Akeychat.UserStatusType.CANCELEDUSER.name -> {
                        status = 2
                    }
                    accounStatus == Akeychat.UserStatusType.NORMALUSER.name -> {
                        status = 0
                    }
                    accounStatus == Akeychat.UserStatusType.LOCKEDUSER.name -> {
                        status = 1
                    }
                }
                Log.i("ComplainSubmitActivity", "userstatus is $status,name is ${it.accountStatus}")
                val userAkeyban = RequestBody.create(MediaType.parse("text/plain"), status.toString())
                map["target_akeyban"] = userAkeyban

                // A non-empty remark name is preferred over the user's own nickname.
                nickName = if (it.remarkNickName != null && it.remarkNickName.isNotEmpty()) {
                    it.remarkNickName
                } else {
                    it.nickName
                }
                userAkeyIdTarget = it.akeyId
            }

        } else {
            // For groups the short name is both the lookup key and the target id sent.
            val group = GroupManager.getInstance().getGroupBySimpleName(complain_target_id)
            group?.let {
                nickName = it.nickName
                userAkeyIdTarget = it.simpleName
            }
        }
        Log.i("ComplainSubmitActivity", "nick name is $nickName")
        val userAkeySub = RequestBody.create(MediaType.parse("text/plain"), nickName)
        map["target_akeysub"] = userAkeySub
        val userAkeyIds = RequestBody.create(MediaType.parse("text/plain"), userAkeyIdTarget)
        map["target_akeyid"] = userAkeyIds
        api.create(ComplaintApi::class.java).apply(list, map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rr ->
                iBaseActivity.dismissPGDialog()
                // On returnCode 0 the complaint screens are closed; old servers go to the success
                // screen, otherwise the new complaint is looked up by "me:target" over XMPP.
                if (rr.returnCode == 0) {
                    AKApplication.closeComplainActivity()
                    if (AppConfigManager.getInstance().isOldServer) {
                        toOld()
                    } else {
                        doAsync {
                            try {
                                val response = (XMPPConnectionManager.getInstance().sendIQDirectly(QueryNewComplaintIQ(
                                    AppConfigManager.getInstance().username.split("@")[0] + ":" + complain_target_id.split("@")[0], 1)) as QueryNewComplaintIQ).getMResponse()!!
                                runOnUiThread {
                                    // A result with totalCount 0 opens nothing and leaves this
                                    // activity open; a non-zero returnCode falls back to the
                                    // success screen.
                                    if (response.result.returnCode == 0) {
                                        if (response.totalCount > 0) {
                                            val queryResultIntent: Intent
                                            if (AppConfigManager.getInstance().isOldServer) {
                                                queryResultIntent = Intent(context, ComplaintDetailsActivity::class.java)
                                            } else {
                                                queryResultIntent = Intent(context, NewComplaintListActivity::class.java)
                                            }
                                            queryResultIntent.putExtra("complaint_id", response.id)
                                            queryResultIntent.putExtra("complaint_name", complain_target_id)
                                            Log.debug("devtest", "1")
                                            queryResultIntent.putExtra("complaint_target", complain_target)
                                            context.startActivity(queryResultIntent)
                                            finish()
                                        }
                                    } else {
                                        toOld()
                                    }
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                toOld()
                            } finally {
                                iBaseActivity.dismissPGDialog()
                            }
                        }
                    }
                } else {
                    // A 404 in the description or in the error message resends the same map and
                    // parts to the fallback host; the progress dialog stays up until that call
                    // ends.
                    if (rr.description.contains("404")) {
                        complainToOther(map, list)
                    } else {
                        iBaseActivity.showToast(rr.description)
                    }
                }
            }, { e ->
                Log.e("complain", "complain error is ${e.message}")
                if (e.message != null&&e.message.toString().contains("404")){
                    complainToOther(map, list)
                }else{
                    iBaseActivity.dismissPGDialog()
                    e.printStackTrace()
                    iBaseActivity.showToast(ResourceUtils.getString(context, R.string.add_new_user_failure))
                }
            })

    }

    /**
     * Shows the generic success screen tagged "complain" and closes this one.
     */
    fun toOld() {
        val intent = Intent()
        intent.putExtra("type", "complain")
        intent.setClass(this@ComplainSubmitActivity, SignUpSuccessActivity::class.java)
        startActivity(intent)
        finish()
    }

    @SuppressLint("CheckResult")
    fun complainToOther(map: HashMap<String, RequestBody>, part: java.util.ArrayList<MultipartBody.Part>) {

        val path = "https://${AppConfigManager.getInstance().ossCenterHost}"
        Log.i("complainToOther", "path is $path")
        val me = UserManager.getInstance().userMe
        if (me != null) {
            val phone = RequestBody.create(MediaType.parse("text/plain"), me.phone)
            map["phonenumber"] = phone
            val role_user = RequestBody.create(MediaType.parse("text/plain"), RoleManager.getInstance().userMeRole.name)
            map["target_role"] = role_user
            Log.i("devcc", "${me!!.phone}**${me!!.user_role_id}")
        }
        val api = AkeyChatUtils.baseApi(false, path)
        val token = RequestBody.create(MediaType.parse("text/plain"), AppConfigManager.getInstance().accessToken)
        map["token"] = token
        val server_id = RequestBody.create(MediaType.parse("text/plain"), EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID)
        map["server_id"] = server_id
        val username = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.name)
        map["username"] = username
        api.create(ComplaintApi::class.java).applyOther(part, map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                iBaseActivity.dismissPGDialog()
                if (result.returnCode == 0) {
                    AKApplication.closeComplainActivity()
                    EventBusHelper.sendEvent(EmptyMarkerP())
                    val intent = Intent()
                    intent.putExtra("type", "complain")
                    intent.setClass(this@ComplainSubmitActivity, SignUpSuccessActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    iBaseActivity.showToast(result.description)
                }
                // Runs after every answer the server returns, whatever its returnCode, so the host
                // that last answered is saved.
                AppConfigManager.getInstance().saveNewOssCenterHost()
            }, { e ->
                if (NetworkUtils.isNetWorkAvailable() && AppConfigManager.getInstance().changeNewOssCenterHost()) {
                    complainToOther(map, part)
                }else{
                    iBaseActivity.dismissPGDialog()
                    e.printStackTrace()
                    iBaseActivity.showToast(ResourceUtils.getString(context, R.string.add_new_user_failure))
                }
            })
    }

    companion object {
        // 图片列表中“添加图片”按钮的占位项
        val ADD = "complain_add"
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitClick(view: View) {
        // The dialog opened here is dismissed by the result callbacks in submitComplain or
        // complainToOther.
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, R.string.please_wait))
        doAsync { submitComplain() }
    }

}
