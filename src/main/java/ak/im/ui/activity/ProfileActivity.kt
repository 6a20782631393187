/*
 * Shows the signed-in user's profile and lets the user edit it, with UserManager's userMe as the
 * shared record that every edit is written into. Tapping a row starts an editor activity with a
 * request code. onActivityResult matches that code, writes the returned value into userMe and
 * posts a UserUpdateEvent whose second argument gives the kind of change. A new avatar goes
 * through these steps: picking (3) or taking (4) a photo, cropping, then the cropped result (5),
 * which reaches dealPic. dealPic writes the image files, runs an image check and starts an
 * UploadTask; UploadCallback waits until both uploads succeed before storing the URLs. EventBus is
 * registered in onCreate and unregistered in onDestroy, and incoming events refresh the view from
 * userMe.
 */
package ak.im.ui.activity

import adapter.LabelAdapter
import adapter.OrgAdapter
import ak.application.AKApplication
import ak.im.module.User
import ak.im.modules.display_name.OrgDepartmentManger
import ak.im.modules.dlp.DLPManger
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.view.CustomTextView
import ak.im.ui.view.EmojiconTextView
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.BitmapFileUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.im.utils.StringResUtils
import ak.im.utils.TimeUtils2
import ak.view.AKeyPGDialog
import ak.view.CircleImageView
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import com.asim.protobuf.Akeychat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import event.AvatarUploadResult
import app.event.BaseEventMarker
import event.MyInfoRefreshEvent
import app.event.SupportState
import app.event.TextValue
import app.event.ToastEventFactory
import app.event.UserInfoChangedEvent
import event.UserUpdateEvent
import ui.ViewVisibilityUtils
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible
import handler.UploadListener
import handler.UploadTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Avatar upload state is held in fields of the activity because dealPic sets it up and
 * UploadCallback, which holds a reference to the activity, reads it and clears it later.
 */
class ProfileActivity : SlideBaseActivity() {
    private var labelAdapter: LabelAdapter? = null
    /**
     * The user shown on screen; set by refreshUserInfo and read by updateLabels, the request 52
     * result and the email row.
     */
    private var user: User? = null
    private var asimId: String? = null
    @JvmField var avatarTempPath: String? = null
    /**
     * The decoded cropped image; once both uploads succeed, UploadCallback copies it into
     * userMe.headImg.
     */
    var avatarBitmap: Bitmap? = null
    var cachePath: String? = null

    /**
     * Local files written by dealPic; UploadCallback deletes them after a failure or after both
     * uploads succeed.
     */
    var originFile: File? = null
    var thumbFile: File? = null
    /**
     * Opened in dealPic for the non-vault writes and closed in its finally block through
     * closeOutputStreams.
     */
    private var originStream: OutputStream? = null
    private var thumbStream: OutputStream? = null
    /**
     * Created by showProgress; dismissed by UploadCallback, by the copy-failure path in dealPic,
     * and by the AvatarUploadResult subscriber.
     */
    var progressDialog: AKeyPGDialog? = null
    var originUrl: String? = null
    var thumbUrl: String? = null
    /**
     * Two slots handed to UploadTask: index 0 holds the original copy and index 1 the thumbnail
     * copy. The array is refilled on each upload.
     */
    private val uris = arrayOfNulls<Uri>(2)
    /**
     * Set by UploadCallback as each file finishes; the avatar is stored only when both are true,
     * and both are then reset to false.
     */
    var originUploaded: Boolean? = false
    var thumbUploaded: Boolean? = false
    /**
     * Dispatches editor results by request code, and only for RESULT_OK. For example, request 57
     * with nickname "Bo" sets userMe.nickName to "Bo" and posts UserUpdateEvent(user, 4). If
     * neither the screen's user nor userMe exists, the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // The clone is taken before this result is applied; the new values below are written
            // into UserManager's userMe, not into this copy.
            val user = if (user != null) user!!.clone() else {
                val localMe = UserManager.getInstance().userMe
                localMe?.clone()
            } ?: return
            when (requestCode) {
                // region chosen
                1 -> {
                    // Request 1 needs a result intent; the !! throws if RESULT_OK arrives without
                    // one.
                    val location = intent!!.getStringExtra("location")
                    UserManager.getInstance().userMe.region = location
                    Log.d("ProfileActivity", "mod region:" + UserManager.getInstance().userMe)
                    // Type 3 marks a region change.
                    EventBus.getDefault().post(UserUpdateEvent(user, 3))
                }
                // nickname, gender and signature edited
                2 -> {
                    val nickname = intent!!.getStringExtra("nickname")
                    val gender = intent.getStringExtra("gender")
                    val remark = intent.getStringExtra("remark")
                    val localUserMe = UserManager.getInstance().userMe
                    Log.i("ProfileActivity","nick $nickname,gender $gender,remark $remark,\n ${localUserMe.nickName},${localUserMe.gender},${localUserMe.remark}")
                    // A changed nickname stores the nickname, and also the gender unless the
                    // gender is empty, then posts one type-4 event. An unchanged nickname posts
                    // only if the gender differs. Example: nickname "A" stays "A" while the gender
                    // goes from Male to Female, so the else branch stores Female and posts once.
                    if (nickname != UserManager.getInstance().userMe.nickName) {
                        if (gender != "") {
                            UserManager.getInstance().userMe.gender = gender
                        }
                        UserManager.getInstance().userMe.nickName = nickname
                        EventBus.getDefault().post(UserUpdateEvent(user, 4))
                    }else{
                        if(UserManager.getInstance().userMe.gender!=gender){
                            UserManager.getInstance().userMe.gender = gender
                            EventBus.getDefault().post(UserUpdateEvent(user, 4))
                        }
                    }
                    // These preferences live in the private "simple_data" file.
                    val sp = getSharedPreferences("simple_data", Context.MODE_PRIVATE)
                    // The two special signature strings only switch is_project_mode and then
                    // return, so they are never saved as a signature. Nickname and gender changes
                    // above have already been applied by this point.
                    if ("*#*#debug#*#*" == remark){
                        sp.edit().putBoolean("is_project_mode",true).apply()
                        iBaseActivity.showToast(R.string.enter_project_mode)
                        return
                    }else if ("*#*#undebug#*#*" == remark){
                        sp.edit().putBoolean("is_project_mode",false).apply()
                        iBaseActivity.showToast(R.string.exit_project_mode)
                        return
                    }

                    // A signature that differs from userMe.remark is stored, even when it is
                    // empty, and an event of type 2 is posted.
                    if (remark != UserManager.getInstance().userMe.remark) {
                        Log.d("ProfileActivity", "mod remark result:" + remark)
                        when (TextUtils.isEmpty(remark)) {
                            true -> {
                                UserManager.getInstance().userMe.remark = remark
                                EventBus.getDefault().post(UserUpdateEvent(user, 2))
                            }

                            false -> {
                                UserManager.getInstance().userMe.remark = remark
                                EventBus.getDefault().post(UserUpdateEvent(user, 2))
                            }
                        }
                    }
                }
                // photo taken
                4 -> {
                    // The camera wrote to AppConfigManager's tempPic. That file is wrapped in a
                    // FileProvider URI and cropped into the getImagePickCropAndroidR file.
                    // getAvatarTempPath is called first so that the temp name exists before the
                    // crop result comes back.
                    val temp = AkeyChatUtils.getUriByFileProvider(this, File(AppConfigManager.getInstance().tempPic))
                    if (null != temp) {
                        Log.i("ProfileActivity", "crop :$temp")
                        getAvatarTempPath()
                        AkeyChatUtils.crop(temp, Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())), iBaseActivity)
                    }
                }
                // photo picked, crop it
                3 -> {
                    // If FileUtil can resolve the picked URI to a file path, the file is wrapped
                    // with the FileProvider; otherwise the URI is passed to crop as it is. The
                    // crop output is the same file used for request 4.
                    if (null != intent) {
                        val uri = intent.data
                        val filePath = FileUtil.getPath(this, uri)
                        AkeyChatUtils.crop(
                            if (filePath.isNullOrEmpty()) uri else AkeyChatUtils.getUriByFileProvider(
                                this,
                                File(filePath)
                            ), Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())), iBaseActivity
                        )
                    }
                }
                // asim id modified
                52 -> {
                    // An empty id changes nothing. Otherwise the id label turns dark, a
                    // TextValue("update.akeyid") event is posted, and the id is written to both
                    // this.user and userMe. this.user must already have been set by
                    // refreshUserInfo.
                    this.asimId = intent!!.getStringExtra("modify_asim_id")
                    if (!TextUtils.isEmpty(this.asimId)) {
                        Log.d("ProfileActivity", "asim_id :" + this.asimId!!)
                        findViewById<CustomTextView>(R.id.tv_asimid)!!.text = this.asimId
                        findViewById<CustomTextView>(R.id.tv_asimid)?.let {
                            ViewVisibilityUtils.setTextColorCompat(it, R.color.black_33)
                        }
                        EventBus.getDefault().post(TextValue("update.akeyid"))
                        this.user!!.akeyId = this.asimId
                        UserManager.getInstance().userMe.akeyId = this.asimId
                        onAsimIdSet(this.asimId)
                        iBaseActivity.showToast(R.string.set_asimid_ok)
                    }
                }
                // nickname edited
                57 -> {
                    // Unlike request 2, this path does not compare with the old value, so it
                    // stores the nickname and posts a type-4 event every time.
                    val nickname = intent!!.getStringExtra("nickname")
                    UserManager.getInstance().userMe.nickName = nickname
                    EventBus.getDefault().post(UserUpdateEvent(user, 4))
                }
                // signature edited
                58 -> {
                    // The same signature handling as request 2, but without the project-mode
                    // strings.
                    val remark = intent!!.getStringExtra("remark")
                    if (remark != UserManager.getInstance().userMe.remark) {
                        Log.d("ProfileActivity", "mod remark result:" + remark)
                        when (TextUtils.isEmpty(remark)) {
                            true -> {
                                UserManager.getInstance().userMe.remark = remark
                                EventBus.getDefault().post(UserUpdateEvent(user, 2))
                            }

                            false -> {
                                UserManager.getInstance().userMe.remark = remark
                                EventBus.getDefault().post(UserUpdateEvent(user, 2))
                            }
                        }
                    }
                }
                // WhatsApp id edited
                30 -> {
                    // Requests 30, 27, 28, 29 and 26 all read "extra_default_content". Each stores
                    // the value in its own userMe field and posts type 34, 25, 32, 33 or 24. A
                    // missing intent stores null.
                    val whatsAppId = intent?.getStringExtra("extra_default_content")
                    UserManager.getInstance().userMe.whatsAppId = whatsAppId
                    Log.d("ProfileActivity", "mod whatsapp:" + UserManager.getInstance().userMe)
                    EventBus.getDefault().post(UserUpdateEvent(user, 34))
                }
                // WeChat nick edited
                27 -> {
                    val wechatId = intent?.getStringExtra("extra_default_content")
                    UserManager.getInstance().userMe.weChatNick = wechatId
                    Log.d("ProfileActivity", "mod wechat:" + UserManager.getInstance().userMe)
                    EventBus.getDefault().post(UserUpdateEvent(user, 25))
                }
                // BDS id edited
                28 -> {
                    val bdsId = intent?.getStringExtra("extra_default_content")
                    UserManager.getInstance().userMe.bdsId = bdsId
                    Log.d("ProfileActivity", "mod bds:" + UserManager.getInstance().userMe)
                    EventBus.getDefault().post(UserUpdateEvent(user, 32))
                }
                // Thuraya id edited
                29 -> {
                    val thurayaId = intent?.getStringExtra("extra_default_content")
                    UserManager.getInstance().userMe.thurayaId = thurayaId
                    Log.d("ProfileActivity", "mod thuraya:" + UserManager.getInstance().userMe)
                    EventBus.getDefault().post(UserUpdateEvent(user, 33))
                }
                // email edited
                26 -> {
                    val email = intent?.getStringExtra("extra_default_content")
                    UserManager.getInstance().userMe.emailAddress = email
                    Log.d("ProfileActivity", "mod email:" + UserManager.getInstance().userMe)
                    EventBus.getDefault().post(UserUpdateEvent(user, 24))
                }
                // cropped avatar returned
                5 -> {
                    AKApplication.k = false
                    //handle pick gallary ri
                    if (null != intent) {
                        val gallary = intent.data
                        Log.i("ProfileActivity", "string u1ri :$gallary")
                        // If the result carries no URI, the known crop output file is used
                        // instead.
                        dealPic((gallary ?: Uri.fromFile(File(FileUtil.getImagePickCropAndroidR()))), user)
                    }
                }
            }
        } else if (requestCode == 3 || requestCode == 4 || requestCode == 5) {
            AKApplication.k = false
        }
    }

    /**
     * Turns the cropped image into two files and uploads them. It decodes the bitmap and writes it
     * as the original and as the thumbnail, copies both into the global cache under unique names,
     * then runs a token check and an image check before performUpload. A failure to copy posts
     * AvatarUploadResult(false, 1, null), which the subscriber shows as update_avatar_fail.
     */
    private fun dealPic(u: Uri?, user: User) {
        var uri = u
        Log.i("ProfileActivity", "string u1ri :" + uri)
        if (null == uri) {
            uri = Uri.fromFile(File(FileUtil.getImagePickCropAndroidR()))
        }
        if (null == uri) {
            this.avatarBitmap = FileUtil.readBitmapFromLocalFile(FileUtil.getImagePickCropAndroidR())
        } else {
            // The bitmap is decoded from the URI, which by this point is either the given URI or
            // the crop output file.
            this.avatarBitmap = FileUtil.readBitmapFromLocalFile(uri)
        }
        // The original goes to the per-user temp name and the thumbnail to FileUtil's thumbnail
        // name. Both get the same full bitmap; nothing here scales it down.
        val tempFilename = getAvatarTempPath()
        val thumb = FileUtil.getAvatarTempImageNameForThumb()
        try {
            // Vault paths are written through BitmapFileUtils. Other paths get a PNG compress into
            // a FileOutputStream; the quality of 100 has no effect on PNG, which is lossless.
            if (FileUtil.isVaultPath(tempFilename)) {
                BitmapFileUtils.saveBitmapFile(this.avatarBitmap, tempFilename)
            } else {
                this.originFile = File(tempFilename)
                originStream = FileOutputStream(this.originFile!!)
                this.avatarBitmap!!.compress(
                    Bitmap.CompressFormat.PNG, 100,
                    originStream!!
                )
            }
            if (FileUtil.isVaultPath(thumb)) {
                BitmapFileUtils.saveBitmapFile(this.avatarBitmap, thumb)
            } else {
                this.thumbFile = File(thumb)
                thumbStream = FileOutputStream(thumbFile!!)
                avatarBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, thumbStream!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeOutputStreams()
        }
        // On the vault branches originFile and thumbFile are not assigned here, so if they are
        // still null they point at the crop output file. That gives the later delete() calls and
        // the .name lookups a file to use.
        if (this.originFile == null) {
            this.originFile = File(FileUtil.getImagePickCropAndroidR())
        }
        if (thumbFile == null) {
            thumbFile = File(FileUtil.getImagePickCropAndroidR())
        }
        // Cache name = global cache path + username + TimeUtils2.getRightTime() + "_" + file name.
        // Example: username u1, time T and file a.png give <cache>u1T_a.png. The time is read
        // separately for each name.
        val originPath =
                FileUtil.getGlobalCachePath() + AppConfigManager.getInstance().username + TimeUtils2.getRightTime() + "_" + originFile!!.name
        val thumbPath =
                FileUtil.getGlobalCachePath() + AppConfigManager.getInstance().username + TimeUtils2.getRightTime() + "_" + thumbFile!!.name


        // The first attempt copies the crop URI's content into both cache paths, so the two files
        // are identical. If that throws, the files written above are copied instead. If that also
        // fails, the dialog is dismissed, the local files are deleted and a failure event with
        // code 1 is posted.
        try {
            FileUtil.copyFile(contentResolver.openInputStream(uri!!), originPath)
            FileUtil.copyFile(contentResolver.openInputStream(uri), thumbPath)
        } catch (e: Exception) {
            Log.i("ProfileActivity", "copyFile failed,${e.message}")
            e.printStackTrace()
            try {
                FileUtil.copyFile(File(tempFilename), originPath)
                FileUtil.copyFile(File(thumb), thumbPath)
            } catch (e: Throwable) {
                Log.i("ProfileActivity", "copyFile2 failed," + e.message)
                e.printStackTrace()
                progressDialog?.dismiss()
                originFile!!.delete()
                thumbFile!!.delete()
                EventBus.getDefault().post(AvatarUploadResult(false, 1, null))
                return
            }
        }


        // Fills uris with the two cache copies, shows the dialog and starts UploadTask. Each run
        // gets a new UploadCallback holding a clone of user, so hadHint starts false for every
        // upload.
        val performUpload:()->Unit = {
            uris[0] = Uri.fromFile(File(originPath))
            uris[1] = Uri.fromFile(File(thumbPath))
            Log.i("ProfileActivity", "${File(originPath).exists()},${File(thumbPath).exists()}")
            Log.i("ProfileActivity", "headlwx is ${uris[0]}" + "8888\n" + "${uris[1]}")
            showProgress()
            UploadTask(
                getContext(), uris,
                UploadCallback(
                    this@ProfileActivity,
                    user.clone()
                )
            ).exec()
        }

        // The image check looks only at the original copy; the thumbnail is uploaded without its
        // own check.
        val file = File(originPath)
        // only move the token request off the main thread when called from it
        val ob = if (Thread.currentThread().id == Looper.getMainLooper().thread.id)
            // Called off the main thread, the chain runs on the caller's thread with no scheduler
            // switch.
            AkeyChatUtils.getCheckApiToken("image").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        else AkeyChatUtils.getCheckApiToken("image")
        // Token return_code 0 leads to checkImage. A check code in 501..550 shows
        // check_failed_hint and skips the upload; any other code uploads. A non-zero token code,
        // an error, or a throw all upload without a check. Example: code 520 shows the hint;
        // return_code 3 goes straight to performUpload.
        ob.subscribe({
            if (it.return_code == 0) {
                try {
                    AkeyChatUtils.checkImage(it, file, file.name).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({

                                when (it.code) {
                                    in 501..550 -> iBaseActivity.showToast(R.string.check_failed_hint)
                                    else -> performUpload()
                                }

                                // Logs the image check result with t=1 through AKCCheckPoint under
                                // the image-recognition topic.
                                AKCCheckPoint.aliyunLog(mapOf("t" to "1", "res" to "${it.code}"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
                            }, {
                                it.printStackTrace()
                                performUpload()
                            })
                } catch (e: Throwable) {
                    e.printStackTrace()
                    performUpload()
                }
            } else performUpload()

            // Logs the token step with t=0 and its return_code, whichever branch was taken above.
            AKCCheckPoint.aliyunLog(mapOf("t" to "0", "res" to "${it.return_code}"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
        }, {
            it.printStackTrace()
            performUpload()
        })
    }

    /**
     * Receives one result per uploaded file. The id "numorder_1" is the original and "numorder_2"
     * is the thumbnail. It reads and resets the activity's upload fields directly, so it must only
     * be used while those fields belong to the current upload.
     */
    internal class UploadCallback(private val activity: ProfileActivity, private val user: User) : UploadListener {
        /**
         * Both files can fail, so this flag limits this callback to one failure event and
         * therefore one toast.
         */
        var hadHint = false
        /**
         * Any failure clears both flags and deletes both local files, so an upload that succeeds
         * later on the other file cannot finish the avatar.
         */
        override fun onFailure(ex: Exception?) {
            ex?.printStackTrace()
            activity.progressDialog?.dismiss()
            activity.originUploaded = false
            activity.thumbUploaded = false
            activity.originFile!!.delete()
            activity.thumbFile!!.delete()
            if (!hadHint) {
                EventBus.getDefault().post(AvatarUploadResult(false, 1, null))
                hadHint = true
            }
        }

        /**
         * The dialog is dismissed on the first success, even while the other file is still
         * uploading. A null id is ignored, and an unknown id sets no flag.
         */
        override fun onSuccess(id: String?, url: String) {
            activity.progressDialog?.dismiss()
            if (null == id)
                return

            when (id) {
                "numorder_1" -> {
                    activity.originUrl = url
                    Log.i("ProfileActivity", "get uplaod avatarUrl origin url:$url")
                    activity.originUploaded = true
                }
                "numorder_2" -> {
                    Log.i("ProfileActivity", "get uplaod avatarUrl thumb url:$url")
                    activity.thumbUrl = url
                    activity.thumbUploaded = true
                }
            }
            // Only when both flags are true are the URLs and bitmap stored and a type-1 event
            // posted. Example: the thumbnail finishes first, so only thumbUploaded is true and
            // nothing happens; the original then finishes and both are set. The files are deleted,
            // the paths cleared and the flags reset for the next upload.
            if (activity.originUploaded!!) {
                if (activity.thumbUploaded!!) {
                    UserManager.getInstance().userMe.headImgOrignal = activity.originUrl
                    UserManager.getInstance().userMe.headImgThumb = activity.thumbUrl
                    UserManager.getInstance().userMe.headImg = activity.avatarBitmap
                    EventBus.getDefault().post(UserUpdateEvent(user, 1))
                    if (activity.originFile!!.exists()) {
                        activity.originFile!!.delete()
                    }
                    activity.avatarTempPath = null
                    activity.cachePath = null
                    //删除本地文件
                    if (activity.thumbFile!!.exists()) {
                        activity.thumbFile!!.delete()
                    }
                    // 清空标志为
                    activity.originUploaded = false
                    activity.thumbUploaded = false
                }
            }
        }

        /**
         * Progress values are only logged; nothing on screen shows them.
         */
        override fun onProcess(current: Long, max: Long) {
            Log.i("ProfileActivity", "onProgress......")
        }
    }

    private fun dismissProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * A new dialog is created on every call and replaces the field.
     */
    private fun showProgress() {
        progressDialog = AKeyPGDialog(getContext())
        progressDialog!!.setHintText(ResourceUtils.getString(getContext(), R.string.avatar_uploading))
    }

    /**
     * Closes whichever of the avatar streams were opened; an IOException is only printed.
     */
    private fun closeOutputStreams() {
        if (originStream != null || thumbStream != null) {
            try {
                originStream?.close()
                thumbStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The local named forbidden holds the negated config flag, so true means editing is allowed.
     * Each listed row gets that value for both enabled and clickable, and null views are skipped.
     */
    private fun setEditEnabled() {
        val forbidden = !AppConfigManager.getInstance().isForbiddenModifyBasicInfo
        val listForbiddenModifyBasicInfo = listOf<View>(
                findViewById<CustomTextView>(R.id.tv_asimid),
                findViewById(R.id.tv_nickname),
                findViewById<CustomTextView>(R.id.tv_location),
                findViewById<CustomTextView>(R.id.tv_cellphone),
                findViewById<LinearLayout>(R.id.ll_akid),
                findViewById<ImageView>(R.id.iv_modify),
                findViewById<CustomTextView>(R.id.tv_signature),
                findViewById(R.id.layout_org),
                findViewById(R.id.layout_email_address)
        )
        for (view in listForbiddenModifyBasicInfo) {
            view?.apply {
                isEnabled = forbidden
            }
            view?.apply {
                isClickable = forbidden
            }
        }
    }

    /**
     * The first call creates a per-user name from FileUtil; later calls return the same path until
     * UploadCallback clears it.
     */
    private fun getAvatarTempPath(): String? {
        if (avatarTempPath == null) {
            avatarTempPath = FileUtil.getAvatarTempImageName(AppConfigManager.getInstance().username)
        }
        return avatarTempPath
    }



    /**
     * Has three states. A null labelArray means labels were never set and shows the unset text; a
     * non-empty array shows the list; an empty array shows the unset text. initLabelList must run
     * first, or addData is skipped because labelAdapter is null.
     */
    private fun updateLabels() {
        if (user == null) {
            Log.e("ProfileActivity", "user label is not set mUser == null")
            return
        }
        val tvLableUnset = findViewById<TextView>(R.id.tv_labels_unset)
        tvLableUnset?.let {
            ViewVisibilityUtils.setTextColorCompat(it, R.color.gray_99)
        }
        if (user?.labelArray == null) {//标签为空，还未设置过
            findViewById<RecyclerView>(R.id.mRVLabels).gone()
            tvLableUnset?.visible()
            Log.w("ProfileActivity", "mUser.getLabelArray() == null ")
            return
        }
        if (!user!!.labelArray.isEmpty()) {
            findViewById<RecyclerView>(R.id.mRVLabels).visible()
            ViewVisibilityUtils.gone(tvLableUnset)
            labelAdapter?.addData(user?.labelArray)
        } else {
            findViewById<RecyclerView>(R.id.mRVLabels).gone()
            ViewVisibilityUtils.visible(tvLableUnset)
        }
    }

    /**
     * init label list
     */
    private fun initLabelList() {
        // The wrapping flexbox layout lets labels of different widths fill lines and continue on
        // the next line. Tapping any label opens the label editor.
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP// 按正常方向换行
        findViewById<RecyclerView>(R.id.mRVLabels).layoutManager = flexboxLayoutManager
        labelAdapter = LabelAdapter(this)
        findViewById<RecyclerView>(R.id.mRVLabels).adapter = labelAdapter
        labelAdapter?.setOnItemClickListener {
            AkeyChatUtils.startLabelActivity(iBaseActivity)
        }

    }

    /**
     * Wires up the rows, then builds the label list before refreshUserInfo, because updateLabels
     * needs labelAdapter to exist.
     */
    private fun init() {
        initTitleBar()
        // Checks run in this order: forbidden returns silently, no SMS service logs and returns,
        // server off shows a dialog; only then does the phone editor open. That editor is started
        // without a result code, so onActivityResult never sees it.
        findViewById<LinearLayout>(R.id.layout_cellphone)!!.setOnClickListener {
            if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) {
                return@setOnClickListener
            }
            if (!AppConfigManager.isSupportSmsService()) {
                Log.w("ProfileActivity", "sms service is off")
                return@setOnClickListener
            }
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return@setOnClickListener
            }
            startActivity(Intent(this, ModifyPhoneActivity::class.java))
        }
        // Labels and values forward their clicks to the row's performClick, so each row's checks
        // live in one place.
        findViewById<CustomTextView>(R.id.tv_cellphone_label)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_cellphone)?.performClick()
            }
        }
        findViewById<CustomTextView>(R.id.tv_cellphone)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_cellphone)?.performClick()
            }
        }
        findViewById<CircleImageView>(R.id.iv_avatar)?.setOnClickListener { AkeyChatUtils.showDialogChooseImage(iBaseActivity) }
        // Shared by the signature, the modify icon and the edit header. It checks server-off
        // before the forbidden flag, which is the opposite order from the phone row. It sends the
        // nickname, the gender and the remark, with null or empty values sent as "", and the
        // result comes back as request 2.
        val onClickListener = View.OnClickListener {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return@OnClickListener
            }
            if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) {
                Log.w("ProfileActivity", "forbidden modify basic info")
                return@OnClickListener
            }
            val myNick = UserManager.getInstance().userMe
            if (myNick == null) {
                Log.w("ProfileActivity", "user me is null-nick")
                return@OnClickListener
            }
            val intent = Intent()
            intent.setClass(context!!, UserInfoModActivity::class.java)
            intent.putExtra("mod_type", 2)
            intent.putExtra("nickname", myNick.nickName)
            val gendar = if (myNick.gender == null) "" else myNick.gender
            intent.putExtra("gender", gendar)
            val remark = myNick.remark
            var remarkTmp = if (!TextUtils.isEmpty(remark)) remark else ""
            intent.putExtra("from_name", myNick.name)
            intent.putExtra("remark", remarkTmp)
            startActivityForResult(intent, 2)
        }
        // The department editor opens unless basic info editing is forbidden.
        findViewById<LinearLayout>(R.id.layout_org)?.setOnClickListener {
            if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) {
                return@setOnClickListener
            }
            AkeyChatUtils.startOrgEditActivity("set_department",this)
        }
        findViewById<LinearLayout>(R.id.layout_label)?.setOnClickListener {
            AkeyChatUtils.startLabelActivity(iBaseActivity)
        }
        findViewById<CustomTextView>(R.id.tv_label_label)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_label)?.performClick()
            }
        }
        findViewById<RecyclerView>(R.id.mRVLabels)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_label)?.performClick()
            }
        }
        findViewById<CustomTextView>(R.id.tv_signature)?.setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_modify)?.setOnClickListener(onClickListener)
        findViewById<RelativeLayout>(R.id.rl_to_edit)?.setOnClickListener(onClickListener)
        // The location row is hidden, but its click still opens the province picker for request 1.
        findViewById<LinearLayout>(R.id.layout_location)?.gone()
        findViewById<LinearLayout>(R.id.layout_location)?.setOnClickListener {
            val nick = UserManager.getInstance().userMe
            if (nick == null) {
                Log.w("ProfileActivity", "user me is null-region")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.setClass(getContext()!!, LocationProvinceActivity::class.java)
            val region = nick.region
            intent.putExtra("location", region ?: "")
            startActivityForResult(intent, 1)
        }

        findViewById<CustomTextView>(R.id.tv_location_label)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_location)?.performClick()
            }
        }
        findViewById<CustomTextView>(R.id.tv_location)?.apply {
            setOnClickListener {
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_location)?.performClick()
            }
        }

        // Opens the id editor with userMe's jid; the new id comes back as request 52.
        findViewById<LinearLayout>(R.id.ll_akid)?.setOnClickListener {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return@setOnClickListener
            }
            val intent = Intent(this@ProfileActivity.context, ModifyAsimIdActivity::class.java)
            intent.putExtra("user_jid", UserManager.getInstance().userMe.jid)
            startActivityForResult(intent, 52)
        }

        findViewById<CustomTextView>(R.id.tv_asimidlabel)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.ll_akid)?.performClick()
            }
        }
        findViewById<CustomTextView>(R.id.tv_asimid)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.ll_akid)?.performClick()
            }
        }
        // Uses findViewById without ?., so the layout must contain this row. The current email is
        // passed in and the result comes back as request 26.
        findViewById<LinearLayout>(R.id.layout_email_address).setOnClickListener {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return@setOnClickListener
            }
            UserInfoModActivity.startForResult(this, 26, user?.emailAddress)
        }

        findViewById<CustomTextView>(R.id.tv_email_address_label)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_email_address)?.performClick()
            }
        }
        findViewById<CustomTextView>(R.id.tv_email_address)?.apply {
            setOnClickListener {
                //触发布局父控件的点击事件
                this@ProfileActivity.findViewById<LinearLayout>(R.id.layout_email_address)?.performClick()
            }
        }
        // Without a configured server the id line is hidden; otherwise it shows the label followed
        // by the enterpriseId.
        if (AppConfigManager.getInstance().server == null) {
            findViewById<CustomTextView>(R.id.server_id).gone()
        } else {
            findViewById<CustomTextView>(R.id.server_id).text =
                    "${ResourceUtils.getString(context, R.string.login_server_id)} ${AppConfigManager.getInstance().server.enterpriseId}"
        }
        initLabelList()
        refreshUserInfo()
        afterRefresh()
    }

    /**
     * Empty hook, called from init after refreshUserInfo.
     */
    private fun afterRefresh() {
    }

    private fun afterInit() {
    }

    private fun onAsimIdSet(id: String?) {
    }

    /**
     * Sets a translucent status bar and a title; the back icon finishes the activity.
     */
    private fun initTitleBar() {
        setTranslucentStatus(true)
        findViewById<ImageView>(R.id.iv_back_translucent).setOnClickListener { finish() }
        findViewById<CustomTextView>(R.id.tv_title_main_translucent).text = ResourceUtils.getString(getContext(), R.string.personal_info)
    }

    /**
     * requestWindowFeature has to run before setContentView. EventBus is registered before init so
     * that events posted while the screen sets up are received.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        EventBusHelper.register(this)
        init()
        afterInit()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * The dialog is dismissed before anything else, even for a null result. On success, userMe
     * gets the new versionCode, the thumbnail URL is linked to the bitmap in GlideImageManager,
     * the sync version for "my_public_info" is updated and the screen refreshes. Code 1 shows the
     * avatar-failure toast; any other code shows the general update-failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(result: AvatarUploadResult?) {
        dismissProgress()
        if (result == null)
            return
        when {
            result.success -> {
                //更新成功
                val myNick = UserManager.getInstance().userMe
                if (myNick == null) {
                    Log.w("ProfileActivity", "user is null cancel")
                    return
                }
                myNick.versionCode = result.data.versioncode
                GlideImageManager.getInstance().addIntoMap(myNick.headImgThumb, myNick.headImg)
                UserManager.getInstance().userMe = myNick
                SyncManager.getSingleton().updateSyncInfo("my_public_info", myNick.versionCode)
                refreshUserInfo()
            }
            result.code == 1 -> EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(getContext(), R.string.update_avatar_fail)))
            else -> EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(getContext(), R.string.update_user_me_fail)))
        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(state: SupportState) {
        updateDlpIcon(state.support)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MyInfoRefreshEvent) {
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BaseEventMarker) {
        refreshUserInfo()
    }

    /**
     * Both handlers are empty, so tapping an organization item on this screen does nothing.
     */
    class OrgClickListener : OrgAdapter.OnViewClickListener{
        override fun deleteClick(view: View) {
        }

        override fun itemClick(view: View) {
        }

    }



    private fun isDlpSupported(): Boolean {
        return AppConfigManager.getInstance().isSupportDLP
    }

    /**
     * Reads userMe first. If that is null it falls back to getLocalUserMe for the configured
     * username; if that is also null it posts UserInfoChangedEvent and returns before touching any
     * view. Otherwise it fills every row, including avatar, DLP icon, id, nickname, gender,
     * organization, labels, signature, region, email and phone, then reapplies setEditEnabled.
     */
    private fun refreshUserInfo() {
        user = UserManager.getInstance().userMe
        if (user == null) {
            Log.w("ProfileActivity", "getUserMe is null so need not update my info.")
            user = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().username)
            if (user == null) {
                Log.w("ProfileActivity", " dbUser is null so need not update my info.")
                EventBusHelper.sendEvent(UserInfoChangedEvent())
                return
            }
        }
        GlideImageManager.getInstance().displayUserAvatar(this.user, findViewById<CircleImageView>(R.id.iv_avatar))
        updateDlpIcon(isDlpSupported())
        if (user != null) {
            asimId = user!!.akeyId
            // An empty id shows the asimid_not_set text in gray instead of a blank.
            if (!TextUtils.isEmpty(this.asimId) && this.asimId!!.isNotEmpty()) {
                findViewById<CustomTextView>(R.id.tv_asimid)!!.text = this.asimId
                findViewById<CustomTextView>(R.id.tv_asimid)?.let {
                    ViewVisibilityUtils.setTextColorCompat(it, R.color.black_33)
                }
            } else {
                findViewById<CustomTextView>(R.id.tv_asimid)!!.text = ResourceUtils.getString(getContext(), R.string.asimid_not_set)
                findViewById<CustomTextView>(R.id.tv_asimid)?.let {
                    ViewVisibilityUtils.setTextColorCompat(it, R.color.gray_99)
                }
            }
        }
        // A null nickname hides the view; otherwise the view is selected so its long text can
        // scroll.
        if (user!!.nickName == null) {
            findViewById<EmojiconTextView>(R.id.tv_nickname).gone()
        } else {
            val nick = user!!.nickName
            if (findViewById<EmojiconTextView>(R.id.tv_nickname) != null) {
                findViewById<EmojiconTextView>(R.id.tv_nickname)!!.text = nick
                //让其水平居中且跑马灯
                findViewById<EmojiconTextView>(R.id.tv_nickname)?.isSelected = true
            } else {
                Log.w("ProfileActivity", "my nick name txt is null ,so pls check your code")
            }
        }
        findViewById<View>(R.id.mFlHead)?.setBackgroundResource(R.drawable.bg_mine)
        // Gender is compared with the toString of the Akeychat.Sex values. A null gender only
        // clears the drawables on the nickname and leaves iv_sex as it was; any unmatched value
        // hides iv_sex.
        if (user!!.gender == null) {
            findViewById<AppCompatTextView>(R.id.tv_nickname)!!.setCompoundDrawables(null, null, null, null)
        } else if (user!!.gender == Akeychat.Sex.Female.toString()) {
            findViewById<ImageView>(R.id.iv_sex)!!.setImageResource(R.drawable.ic_female_white)
            findViewById<ImageView>(R.id.iv_sex)!!.visible()
        } else if (user!!.gender == Akeychat.Sex.Male.toString()) {
            findViewById<ImageView>(R.id.iv_sex)!!.setImageResource(R.drawable.ic_male_white)
            findViewById<ImageView>(R.id.iv_sex)!!.visible()
        } else {
            findViewById<ImageView>(R.id.iv_sex)!!.gone()
        }


        //show my organization
        val showDepartmentPath = OrgDepartmentManger.getNewGroupData(user)
        // The department path decides whether the row is shown, but the adapter is filled from
        // user.newGroup, and the list is hidden when newGroup is empty. A new adapter is built on
        // every refresh.
        if (null != showDepartmentPath && showDepartmentPath.isNotEmpty()) {
            findViewById<CustomTextView>(R.id.tv_org)?.let {
                ViewVisibilityUtils.setTextColorCompat(it, R.color.black_33)
            }
            val organizationAdapter = OrgAdapter(this, false)
            organizationAdapter.setOnViewClickListener(OrgClickListener())
            findViewById<RecyclerView>(R.id.rv_profile_organization).adapter = organizationAdapter
            organizationAdapter.addData(user!!.newGroup)
            if (user!!.newGroup.isEmpty()) {
                findViewById<RecyclerView>(R.id.rv_profile_organization).gone()
            } else {
                findViewById<RecyclerView>(R.id.rv_profile_organization).visible()
            }
        } else {
            findViewById<CustomTextView>(R.id.tv_org)?.text = ResourceUtils.getString(getContext(), R.string.unset)
            findViewById<CustomTextView>(R.id.tv_org)?.let {
                ViewVisibilityUtils.setTextColorCompat(it, R.color.gray_99)
            }
        }

        updateLabels()

        //remark
        if (!StringResUtils.isEmptyString(user!!.remark)) {
            findViewById<CustomTextView>(R.id.tv_signature)!!.text = user!!.remark
        } else {
            findViewById<CustomTextView>(R.id.tv_signature)!!.text = ""
        }

        if (!StringResUtils.isEmptyString(user!!.region)) {
            findViewById<CustomTextView>(R.id.tv_location)!!.text = user!!.region
            findViewById<CustomTextView>(R.id.tv_location)?.let {
                ViewVisibilityUtils.setTextColorCompat(it, R.color.black_33)
            }
        } else {
            findViewById<CustomTextView>(R.id.tv_location)!!.text = ResourceUtils.getString(getContext(), R.string.unset)
            findViewById<CustomTextView>(R.id.tv_location)?.let {
                ViewVisibilityUtils.setTextColorCompat(it, R.color.gray_99)
            }
        }

        //email address
        if (user?.emailAddress == null || user?.emailAddress?.length == 0) {
            findViewById<CustomTextView>(R.id.tv_email_address)?.text = ResourceUtils.getString(getContext(), R.string.unset)

            findViewById<CustomTextView>(R.id.tv_email_address)?.let {
                ViewVisibilityUtils.setTextColorCompat(it, R.color.gray_99)
            }
        } else {
            findViewById<CustomTextView>(R.id.tv_email_address)?.text = user?.emailAddress
            findViewById<CustomTextView>(R.id.tv_email_address)?.let {
                ViewVisibilityUtils.setTextColorCompat(it, R.color.black_33)
            }
        }

        // The phone number is formatted with the country found from that number.
        val ctyuser = AppConfigManager.getInstance().getCountryBeanByPhone(user?.phone)
        findViewById<CustomTextView>(R.id.tv_cellphone)!!.text = AkeyChatUtils.newShowPhone(
            user?.phone, ctyuser
        )

        // Applying setEditEnabled on every refresh means a changed forbidden flag takes effect the
        // next time the screen refreshes. The ll_id row is always hidden.
        setEditEnabled()
        find<View>(R.id.ll_id).gone()
    }

    /**
     * DLPManger decides the icon from the support flag.
     */
    private fun updateDlpIcon(support: Boolean) {
        DLPManger.setUserDLPIcon(findViewById<ImageView>(R.id.mIVUserDLP), support)
    }
}
