/*
 * Shows another user's profile and lets the current user act on it: chat, call, mute,
 * screenshot-punish switches, remark editing, adding as a friend, complaint and deletion. init
 * reads the target jid from the launching intent, loads the User and its Role, then draws either
 * the friend layout or the stranger layout and finally the shared header. mUser, mRole and
 * isFriend are shared state read by nearly every handler. EventBus events and a broadcast receiver
 * re-run init or single refresh steps whenever user, role, phone or VoIP data changes elsewhere.
 * Server changes run on RxJava io threads and restore the switches from local state on failure.
 */
package ak.im.ui.activity

import ak.event.DefineXmppErrorEvent
import ak.im.module.Role
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.task.BaseTask
import ak.im.ui.view.CustomTextView
import ak.im.ui.view.EmojiconTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.CallLauncher
import ak.im.utils.EventBusHelper
import ak.im.utils.DoubleClickUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.im.utils.StringResUtils
import app.smack.PushStatusIq
import ak.view.AKSwitchBtn
import ak.view.AKeyDialog
import ak.view.CircleImageView

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.asim.protobuf.Akeychat

import io.reactivex.Observable

import io.reactivex.schedulers.Schedulers

import app.event.ActivityFinishEvent
import app.event.EmptyMarkerR
import app.event.PhoneChangedEvent
import app.event.RefreshEvent
import app.event.RoleChangedEvent
import app.event.StrangerEvent
import app.event.TipsEvent
import app.event.UserDeletedEvent
import app.event.UserState

import io.reactivex.android.schedulers.AndroidSchedulers

import ui.ViewVisibilityUtils

import contract.UserInfoView

import app.ActionRes
import app.AppContextHolder
import carrot.chat.com.R
import app.approval.details.UserInfoPresenter

import observer.ResultObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter

/**
 * Serves as the UserInfoView for UserInfoPresenter, which reaches back through getIBase, getmUser
 * and getActivity.
 */
class NewUserInfoActivity : OldActivity(), UserInfoView {
    override fun getIBase(): IBaseActivity {
        return iBaseActivity
    }

    /**
     * Throws if called before init has set mUser; init finishes the activity when the lookup
     * fails, so callers must not run after that.
     */
    override fun getmUser(): User {
        return mUser!!
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * Target jid from the "aim_user" extra; empty means init finished the activity.
     */
    var mJid: String = ""
    /**
     * True when the contacts map holds the user's name; it picks the friend or stranger layout and
     * gates showPhoneNumber.
     */
    var isFriend: Boolean = false
    /**
     * Re-read from UserManager on every init and replaced in place by the stranger lookup and the
     * remark task.
     */
    var mUser: User? = null
    /**
     * Identification role shown beside the name; null hides the badge.
     */
    var mRole: Role? = null
    var mGroupName = ""
    /**
     * Created anew on each init, so the async StrangerEvent handler skips its call (null) if it
     * arrives before the first init.
     */
    var userInfoPresenterImpl: UserInfoPresenter? = null

    /**
     * Creates a subscription request to mJid carrying the verification tips and reports success or
     * failure by toast; any exception from createSubscriber is caught here and only changes the
     * toast.
     */
    private fun sendAddUserTips(tips: String) {
        try {
            Log.i(TAG, "adduser tips:" + tips)
            UserManager.getInstance().createSubscriber(mJid, mUser!!.displayName, tips)
            iBaseActivity.showToast(ResourceUtils.getString(context, R.string.add_new_user))
        } catch (e: Exception) {
            e.printStackTrace()
            iBaseActivity.showToast(ResourceUtils.getString(context, R.string.add_new_user_failure))
        }
    }

    override
    @SuppressLint("StaticFieldLeak")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling the edit screen leaves the
        // remark untouched.
        if (resultCode == Activity.RESULT_OK) {
            var tips = data?.getStringExtra("ver_tips_key") ?: ""
            when (requestCode) {
                // Request codes 50 and 51 both send the add-friend tips, ask listeners to refresh,
                // and close this screen.
                50, 51 -> {
                    Log.i(TAG, "presence tips :" + tips)
                    sendAddUserTips(tips)
                    EventBus.getDefault().post(RefreshEvent())
                    finish()
                }
                // Request code 8 matches openEditInfo; the task runs only when the returned text
                // differs from the current remark, e.g. a null remark and a returned "" still
                // differ and trigger a server update.
                8 -> {
                    val nickName = data?.getStringExtra("nicknameremark") ?: ""
                    if (nickName != mUser?.remarkNickName) {
                        UpdateRemarkNickTask(nickName, this, context, mUser?.jid).execute()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen and stable layout are requested before setContentView so the layout is
        // inflated under those window flags.
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        setContentView(R.layout.activity_new_user_info)
        // Registration here is paired with unregister in onDestroy, so events keep arriving while
        // the activity is paused.
        EventBusHelper.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Runs on an EventBus background thread so the presenter's lookup can block; only the view
     * updates are posted back to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventAsync(strangerEvent: StrangerEvent) {
        mRole = userInfoPresenterImpl?.getStrangerResult(strangerEvent.jid, mUser, mGroupName)
        runOnUiThread {
            updateAccountStatus()
            showIdentification()
        }
    }

    /**
     * Any EmptyMarkerR re-checks the global VoIP flag for the call button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(em: EmptyMarkerR?) {
        updateCallButton()
    }

    /**
     * Pairs with the registration in onResume, so broadcasts are only handled while the screen is
     * in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(userInfoReceiver)
    }

    override fun onResume() {
        super.onResume()
        val userInfoFilter = IntentFilter()
        userInfoFilter.addAction(ActionRes.ACTION_REFRESH_USER)
        userInfoFilter.addAction(ActionRes.ACTION_MODIFY_USER)
        userInfoFilter.addAction(ActionRes.ACTION_UPDATE_CONTACT)
        // Listens for refresh, modify and contact-update actions, though onReceive acts on
        // ACTION_MODIFY_USER only.
        AkeyChatUtils.registerNewReceiver(this, userInfoReceiver, userInfoFilter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(state: UserState) {
        // Redraws only when the changed user matches by name; UpdateRemarkNickTask posts this
        // event, which is how a saved remark reaches the screen.
        if (mUser != null && state.user.name == mUser!!.name) {
            init()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(p: PhoneChangedEvent?) {
        showPhoneNumber()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RoleChangedEvent?) {
        // Re-reads the role from the user's role id rather than trusting the event content.
        mRole = RoleManager.getInstance().getRoleByIdFromDam(mUser!!.getUser_role_id())
        showIdentification()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityFinishEvent) {
        // Every ActivityFinishEvent closes this screen unless the event names this very instance.
        if (event.activity != this) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserDeletedEvent) {
        // Events without a user are dropped; only deletion of the shown user closes the screen.
        val user = event.user ?: return
        if (mUser != null && user.name == mUser!!.name) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TipsEvent) {
        //显示添加好友时（创建单人单聊）时的返回结果。
        iBaseActivity.dismissAlertDialog()
        // Both the alert and progress dialogs are dismissed because either may be up while adding
        // a friend; an empty tips text falls back to the forbidden-to-add message.
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(if (TextUtils.isEmpty(event.tips)) ResourceUtils.getString(context, R.string.forbidden_add_friend) else event.tips)
    }

    companion object {
        private const val TAG = "NewUserInfoActivity"
    }

    private fun startChat(jid: String) {
        // Chat opens only for names in the contacts map; otherwise only a warning is logged and
        // nothing is shown.
        if (UserManager.getInstance().contactersContainsKey(jid)) {
            AkeyChatUtils.startChatActivity(this, jid, null, "single", null)
        } else {
            Log.w(TAG, "create chat with unknow name $jid")
        }
    }

    /**
     * Wires up the friend-only views; listeners are replaced each time init runs, not stacked.
     */
    private fun showFriendInfo() {
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.add_friend_layout))
        findViewById<CustomTextView>(R.id.phone_text).text = mUser?.phone
        findViewById<LinearLayout>(R.id.share_card_btn).setOnClickListener { shareCard() }
        findViewById<LinearLayout>(R.id.file_layout).setOnClickListener {
            AkeyChatUtils.startCloudDriverActivity(iBaseActivity, "single_ak_cloud_check", mUser!!.jid, 0, false)
        }
        // With a remark set the title shows the remark and mark_txt shows the real nickname; with
        // none the title shows the nickname and the mark row is hidden.
        var mark = mUser?.remarkNickName ?: ""
        if (mark.isEmpty()) {
            findViewById<EmojiconTextView>(R.id.user_nickname_txt).text = mUser?.nickName
            ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.mark_layout))
        } else {
            ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.mark_layout))
            findViewById<EmojiconTextView>(R.id.user_nickname_txt).text = mark
            findViewById<CustomTextView>(R.id.mark_txt).text = mUser?.nickName
        }
        // The NoEvent setters place the switches without firing their listeners, so drawing the
        // screen never sends a server request.
        findViewById<AKSwitchBtn>(R.id.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
        findViewById<AKSwitchBtn>(R.id.mute_btn).setOnClickListener {
            onMuteClick()
        }
        findViewById<AKSwitchBtn>(R.id.ios_screen_btn).setCheckedImmediatelyNoEvent(isFriendInList())
        findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setCheckedImmediatelyNoEvent(isNotRemoteFriend())
        // When the user is in the screenshot-punish list the readonly switch is shown on (via
        // isNotRemoteFriend being independent) only if not in that list, and it is locked while
        // screenshot punishment is on.
        findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).isEnabled = !isFriendInList()

        findViewById<AKSwitchBtn>(R.id.ios_screen_btn).setOnClickListener { onSCreenPunish() }
        findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setOnClickListener { onReadonlyScreenPunish() }

        findViewById<LinearLayout>(R.id.call_btn).setOnClickListener { onCallClick(it) }
        updateCallButton()
        findViewById<LinearLayout>(R.id.chat_btn).setOnClickListener { onChatClick() }
        findViewById<ImageView>(R.id.edit_btn).setOnClickListener { openEditInfo() }
        findViewById<FrameLayout>(R.id.more_btn).setOnClickListener { showMoreDialog(this) }
        // Overwrites the plain phone set above with the formatted one and applies the visibility
        // rules.
        showPhoneNumber()
        val email = mUser?.emailAddress
        if (email.isNullOrEmpty()) {
            ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.email_layout))
        } else {
            ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.email_layout))
        }
        findViewById<CustomTextView>(R.id.email_text).text = email
    }

    private fun shareCard() {
        AkeyChatUtils.sendCard(iBaseActivity, mUser!!)
    }

    /**
     * Runs last in init so updateAccountStatus can override the visibilities set by the friend or
     * stranger layout.
     */
    private fun setupHeader() {

        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<CustomTextView>(R.id.account_id).text = mUser?.akeyId
        // An unset server config shows an empty enterprise id.
        findViewById<CustomTextView>(R.id.server_id).text =
                AppConfigManager.getInstance().server?.enterpriseId ?: ""
        val user_remark = mUser?.remark
        // The signature row is hidden for a null or empty remark; the text is still assigned
        // either way.
        if (user_remark.isNullOrEmpty()) {
            ViewVisibilityUtils.gone(findViewById<CustomTextView>(R.id.tv_signature))
        } else {
            ViewVisibilityUtils.visible(findViewById<CustomTextView>(R.id.tv_signature))
        }
        findViewById<CustomTextView>(R.id.tv_signature).text = user_remark
        loadAvatar(mUser!!)
        findViewById<CircleImageView>(R.id.user_avatar_img).setOnClickListener { onAvatarClick() }
        updateAccountStatus()
    }

    //显示好友以外非好友信息
    private fun showStrangerInfo() {
        // Hides every friend-only section and shows only the add-friend entry.
        findViewById<EmojiconTextView>(R.id.user_nickname_txt).text = mUser?.nickName
        ViewVisibilityUtils.gone(findViewById<ScrollView>(R.id.scroll_view))
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.phone_layout))
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.friend_layout))
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.email_layout))
        ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.add_friend_layout))
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.chat_btn))
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.call_btn))
        ViewVisibilityUtils.gone(findViewById<ImageView>(R.id.edit_btn))
        ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.mark_layout))
        findViewById<LinearLayout>(R.id.add_friend_layout).setOnClickListener { onAddFriendClick() }
        if (mUser != null) {
            // A stranger with no nickname is fetched from the server on io, saved to the DB and
            // swapped into mUser on the main thread; bindAutoDispose drops the result once the
            // activity's lifecycle ends.
            if (mUser!!.nickName.isNullOrEmpty()) {
                Observable.just(mUser?.name)
                    .map { UserManager.getInstance().getOneStrangerFormServer(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe({ user ->
                        Log.debug(TAG, "getOneStrangerFormServer " + mUser)
                        // A null server result leaves the current mUser and title unchanged;
                        // errors are only logged.
                        if (user != null) {
                            UserManager.getInstance().addOneStrangerOrUpdateInDB(user)
                            mUser = user
                            findViewById<EmojiconTextView>(R.id.user_nickname_txt).text = mUser?.nickName
                        }
                    }, { e ->
                        Log.e(TAG, "getOneStrangerFormServer failed:" + e.message)
                    })
            }
        }
    }

    /**
     * The badge shows only when a role exists and RoleManager says its identification is open;
     * both other cases hide image and text.
     */
    private fun showIdentification() {
        if (mRole == null) {
            findViewById<ImageView>(R.id.identification_img).visibility = View.GONE
            findViewById<CustomTextView>(R.id.identification_txt).visibility = View.GONE
        } else if (RoleManager.getInstance().isOpenIdentification(mRole)) {
            findViewById<CustomTextView>(R.id.identification_txt).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.identification_img).visibility = View.VISIBLE
            GlideImageManager.getInstance().displayUserIdentification(mRole, findViewById<ImageView>(R.id.identification_img))
            // A role with an empty head_shot_name still shows the image with blank text.
            findViewById<CustomTextView>(R.id.identification_txt).text = if (TextUtils.isEmpty(mRole?.head_shot_name)) "" else mRole?.head_shot_name
        } else {
            findViewById<ImageView>(R.id.identification_img).visibility = View.GONE
            findViewById<CustomTextView>(R.id.identification_txt).visibility = View.GONE
        }
    }

    /**
     * Strangers never get a phone row here; showStrangerInfo already hid it.
     */
    private fun showPhoneNumber() {
        if (!isFriend) {
            return
        }
        val youContact = mUser
        var showPhone = if (youContact != null) {
            val phone = youContact.phone
            // Formats the raw phone with the country found for it and appends the local contact
            // name in brackets when there is one.
            val pn = AkeyChatUtils.newShowPhone(phone, AppConfigManager.getInstance().getCountryBeanByPhone(phone))
            if (youContact.contactName != null) {
                "$pn (${youContact.contactName})"
            } else {
                pn
            }
        } else {
            ""
        }
        findViewById<CustomTextView>(R.id.phone_text).text = showPhone
        // The row needs the system-wide switch on, then either the user chose to show the number
        // or the per-user choice is not offered at all; in that case an empty number leaves the
        // row's visibility as it was.
        if (mUser != null && AppConfigManager.getInstance().isShowNumberToFriendBySystem()) {
            if (mUser!!.isShowPhoneNumber || !AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
                if (!TextUtils.isEmpty(showPhone)) {
                    ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.phone_layout))
                }
            } else {
                ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.phone_layout))
            }
        } else {
            ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.phone_layout))
        }
    }

    /**
     * Follows only the global VoIP flag; onCallClick still applies its own checks.
     */
    private fun updateCallButton() {
        val visible =
            if (AppConfigManager.getInstance().isGlobalSupportVoip) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<LinearLayout>(R.id.call_btn).visibility = visible
    }

    private fun openComplain() {
        val intent = Intent(this, ComplainActivity::class.java)
        intent.putExtra("target", "user")
        intent.putExtra("id", mJid)
        startActivity(intent)
    }

    /**
     * Opens the remark editor with request code 8 and mod_type 8; a null remark is sent as "" so
     * the editor gets a non-null string.
     */
    private fun openEditInfo() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val moIntent = Intent()
        moIntent.setClass(context, UserInfoModActivity::class.java)
        // Nullable check here, but the lines below dereference mUser with !! regardless.
        if (mUser != null) {
            moIntent.putExtra("from_name", mUser!!.name)
        }
        moIntent.putExtra("mod_type", 8)
        var remakr = if (mUser!!.remarkNickName == null) {
            ""
        } else {
            mUser!!.remarkNickName
        }
        moIntent.putExtra("nicknameremark", remakr)
        startActivityForResult(moIntent, 8)
    }

    /**
     * Safe to call repeatedly: every run re-reads the intent and the user, then redraws the entire
     * screen.
     */
    private fun init() {
        mJid = intent.getStringExtra("aim_user") ?: ""
        Log.d(TAG, "modify user key,jid:$mJid")
        if (mJid.isEmpty()) {
            finish()
            return
        }
        // The assistant jid is mapped to the "customerservice" contact instead of a jid lookup.
        mUser = if (AkeyChatUtils.isAKeyAssistant(mJid)) {
            UserManager.getInstance().getUserIncontacters("customerservice")
        } else {
            UserManager.getInstance().getUserInfoByJid(mJid)
        }
        // Any lookup miss closes the screen before any view code can dereference mUser.
        if (mUser == null) {
            finish()
            return
        }
        Log.d(TAG, "${mUser}")
        mGroupName = intent.getStringExtra("group_name_key") ?: ""
        // Friendship is decided by contact name, not by jid.
        isFriend = UserManager.getInstance().contactersContainsKey(mUser!!.name)
        mRole = RoleManager.getInstance().getRoleByIdFromDam(mUser!!.getUser_role_id())
        userInfoPresenterImpl = UserInfoPresenter(this)
        // Identification is drawn before the layouts so the badge reflects mRole even when the
        // stranger branch later swaps mUser.
        showIdentification()

        if (isFriend) {
            showFriendInfo()
        } else {
            showStrangerInfo()
        }
        setupHeader()
    }

    /**
     * The switch has already toggled when the click arrives, so isChecked is the requested new
     * state.
     */
    private fun onMuteClick() {
        setMuteStatus(findViewById<AKSwitchBtn>(R.id.mute_btn).isChecked)
    }

    /**
     * True when the user is absent from the readonly-punish list, which is what the readonly
     * switch shows as checked.
     */
    private fun isNotRemoteFriend(): Boolean {
        val list = UserManager.getInstance().userMe.getfRFriendList()
        return  !list.contains(mUser!!.name)
    }

    /**
     * True when the user is in the screenshot-punish list held on the current user's own record.
     */
    private fun isFriendInList(): Boolean {
        val list = UserManager.getInstance().userMe.getfFriendList()
        return list.contains(mUser!!.name)
    }

    /**
     * Toggles screenshot punishment for this friend; the new value is computed from the local
     * list, not from the switch, e.g. a user not in the list sends true.
     */
    private fun onSCreenPunish() {


        // Offline mode rejects the change and puts the switch back to the list state.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            findViewById<AKSwitchBtn>(R.id.ios_screen_btn).setCheckedImmediatelyNoEvent(isFriendInList())
            return
        }


        val updates = HashMap<Int, Any>()
        val punishBuilder = Akeychat.FriendScreenshotPunish.newBuilder()
        punishBuilder.setUsername(mUser!!.getName())


        val punishEnable = !UserManager.getInstance().getUserMe().getfFriendList().contains(mUser!!.getName())
        punishBuilder.setValue(punishEnable)
        val friendScreenshotPunish = punishBuilder.build()
        // The update map is keyed by the field number the server expects for this setting.
        updates[35] = friendScreenshotPunish

        UserManager.getInstance().updateUserPublicInfoWithRX(updates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(object : ResultObserver<Akeychat.UserPublicSetResponse>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Log.debug("修改截屏", e.message)
                    if (e is DefineXmppErrorEvent) {
                        iBaseActivity.showToast(e.des)
                    }
                    // Errors restore the switch from the local list, which this method does not
                    // modify.
                    findViewById<AKSwitchBtn>(R.id.ios_screen_btn).setCheckedImmediatelyNoEvent(isFriendInList())
                }

                override fun onNext(t: Akeychat.UserPublicSetResponse) {
                    Log.debug("修改截屏", t.toString())
                    // Return code 0 is success; turning screenshot punishment on forces the
                    // readonly switch on and locks it, turning it off only unlocks it.
                    if (t.getResult().getReturnCode() == 0) {
                        if (findViewById<AKSwitchBtn>(R.id.ios_screen_btn).isChecked) {
                            findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setCheckedImmediatelyNoEvent(true)
                            findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).isEnabled = false
                        } else {
                            findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).isEnabled = true
                        }
                    } else {
                        // A nonzero code shows the server description when present and reverts the
                        // switch from the list.
                        if (t?.result?.hasDescription() == true) {
                            iBaseActivity.showToast(t?.result?.description)
                        }
                        findViewById<AKSwitchBtn>(R.id.ios_screen_btn).setCheckedImmediatelyNoEvent(isFriendInList())
                    }
                }

            })
    }

    /**
     * Toggles readonly-screenshot punishment using the switch's new checked state as the value
     * sent.
     */
    private fun onReadonlyScreenPunish() {

        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setCheckedImmediatelyNoEvent(isNotRemoteFriend())
            return
        }
        // While screenshot punishment is on for this user the readonly switch is forced on and
        // locked, and no request is sent.
        if(isFriendInList()){
            findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setCheckedImmediatelyNoEvent(true)
            findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).isEnabled=false
            return
        }
        val updates = HashMap<Int, Any>()
        val punishBuilder = Akeychat.FriendReadonlyScreenshotPunish.newBuilder()
        punishBuilder.setUsername(mUser!!.getName())


        val punishEnable = findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).isChecked()
        punishBuilder.setValue(punishEnable)
        val friendScreenshotPunish = punishBuilder.build()
        // Keyed by the field number for the readonly setting, separate from the screenshot key in
        // onSCreenPunish.
        updates[36] = friendScreenshotPunish

        UserManager.getInstance().updateUserPublicInfoWithRX(updates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(object : ResultObserver<Akeychat.UserPublicSetResponse>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (e is DefineXmppErrorEvent) {
                        iBaseActivity.showToast(e.des)
                    }
                    // Failure inverts the switch back, relying on it still holding the state the
                    // user just set.
                    findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setCheckedImmediatelyNoEvent(
                        !findViewById<AKSwitchBtn>(
                            R.id.ios_file_screen_btn
                        ).isChecked
                    )
                }

                override fun onNext(t: Akeychat.UserPublicSetResponse) {
                    // Only a nonzero code needs handling; success keeps the switch as the user
                    // left it.
                    if (t.getResult().getReturnCode() != 0) {
                        if (t?.result?.hasDescription() == true) {
                            iBaseActivity.showToast(t?.result?.description)
                        }
                        findViewById<AKSwitchBtn>(R.id.ios_file_screen_btn).setCheckedImmediatelyNoEvent(
                            !findViewById<AKSwitchBtn>(
                                R.id.ios_file_screen_btn
                            ).isChecked
                        )
                    }
                }

            })
    }

    /**
     * A canceled account hides the scroll view, edit, friend, chat and add sections and shows the
     * status text; otherwise it re-shows the parts that match isFriend.
     */
    private fun updateAccountStatus() {
        Log.i(TAG, mUser!!.accountStatus)
        if (Akeychat.UserStatusType.CANCELEDUSER.name == mUser!!.accountStatus) {
            findViewById<CustomTextView>(R.id.user_status).visibility = View.VISIBLE
            ViewVisibilityUtils.gone(findViewById<ScrollView>(R.id.scroll_view))
            ViewVisibilityUtils.gone(findViewById<ImageView>(R.id.edit_btn))
            ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.friend_layout))
            ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.chat_layout))
            ViewVisibilityUtils.gone(findViewById<LinearLayout>(R.id.add_friend_layout))
        } else {
            if (isFriend) {
                ViewVisibilityUtils.visible(findViewById<ScrollView>(R.id.scroll_view))
                ViewVisibilityUtils.visible(findViewById<ImageView>(R.id.edit_btn))
                ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.friend_layout))
                ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.chat_layout))
            } else {
                ViewVisibilityUtils.visible(findViewById<LinearLayout>(R.id.add_friend_layout))
            }
            findViewById<CustomTextView>(R.id.user_status).visibility = View.GONE
        }
    }

    private fun loadAvatar(contacter: User) {
        GlideImageManager.getInstance().displayUserAvatar(contacter, findViewById<CircleImageView>(R.id.user_avatar_img))
    }

    /**
     * Blocks up to Smack's default reply timeout, so it must run off the main thread; checked
     * sends "close" and unchecked sends "open".
     */
    private fun sendMuteRequest(checked: Boolean): String? {
        val value = if (checked) "close" else "open"
        val conn = XMPPConnectionManager.getInstance().connection
        val push = PushStatusIq(mJid, value)
        val pushFilter = StanzaIdFilter(push.stanzaId)
        // The collector is created before sending so a fast reply matching the stanza id is not
        // missed; it is cancelled on every exit path.
        val pushCollector = conn!!.createStanzaCollector(pushFilter)
        try {
            conn.sendStanza(push)
            val pushResult = pushCollector.nextResult<PushStatusIq>(SmackConfiguration.getDefaultReplyTimeout().toLong())
            pushCollector.cancel()
            // A null result means no reply within the timeout and is reported as null, like an
            // exception.
            if (pushResult == null) {
                Log.i(TAG, "server_unavaiable")
                return null
            }
            // On success the server's version code is stored for the "my_private_info" sync entry
            // so later syncs do not re-fetch it.
            if (pushResult.isSuccess()) {
                SyncManager.getSingleton().updateSyncInfo("my_private_info", pushResult.versionCode)
                return "success"
            }
            return "failed"
        } catch (e: Exception) {
            pushCollector.cancel()
            e.printStackTrace()
            Log.i(TAG, "exception")
            return null
        }


    }

    private fun setMuteStatus(checked: Boolean) {

        // The request runs on io and results return on the main thread; a null from
        // sendMuteRequest is rejected by RxJava's map and ends in onError, which restores the
        // switch.
        Observable.just(checked)
            .map({ b -> sendMuteRequest(b) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .`as`(bindAutoDispose())
            .subscribe(object : ResultObserver<String>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Log.e(TAG, "error is " + e.message)
                    findViewById<AKSwitchBtn>(R.id.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                }

                // Only "success" updates mUser.pushStatus from the switch and persists it; any
                // other text reverts the switch to the stored status.
                override fun onNext(t: String) {
                    if (TextUtils.isEmpty(t)) {
                        findViewById<AKSwitchBtn>(R.id.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                    } else if (t == "success") {
                        Log.i(TAG, "result is success")
                        mUser!!.pushStatus = findViewById<AKSwitchBtn>(R.id.mute_btn).isChecked
                        UserManager.getInstance().updateContactPushStatus(mUser)
                    } else {
                        Log.i(TAG, "result is $t")
                        findViewById<AKSwitchBtn>(R.id.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                    }
                }
            })
    }

    private fun onCallClick(view: View) {
        if (mUser == null) {
            return
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        // A name with "#" and a non-empty part after it blocks the call and shows that part in a
        // dialog, e.g. "abc#123" shows "123"; "abc#" splits to one part and falls through.
        if (mUser!!.name.contains("#")) {
            val ids = mUser!!.name.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (ids.size > 1) {
                val actId = ids[1]
                iBaseActivity.showAlertDialog(ResourceUtils.getString(context, R.string.box_content_21, actId), ResourceUtils.getString(context, R.string.submit),
                    { iBaseActivity.dismissAlertDialog() }, true)
                return
            }
        }
        // The assistant or the current user's own jid opens a web page instead of a call.
        if (AkeyChatUtils.isAKeyAssistant(mJid) || UserManager.getInstance().isUserMebyJID(mJid)) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("purpose", "0a9605c6e4f5d5b4")
            startActivity(intent)
            return
        }
        // Rapid repeat taps are ignored so only one call is started.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            makeCall(view)
        }
    }

    private fun onChatClick() {
        startChat(mJid)
    }

    private fun onAvatarClick() {
        val imageIntent = Intent()
        // Resolves the original-size avatar URL; an empty URL shows the no-avatar toast instead of
        // opening the viewer.
        val imageUri = GlideImageManager.getInstance().getRealUrl(mUser!!.headImgOrignal)
        if (mUser != null) {
            imageIntent.putExtra("image_uri", imageUri)
            val groupName = intent.getStringExtra("group_name_key")
            if (groupName != null) {
                imageIntent.putExtra("group_name_key", groupName)
            }
            if (mJid != null && mUser != null && !TextUtils.isEmpty(imageUri)) {
                imageIntent.setClass(context, ImageActivity::class.java)
                startActivity(imageIntent)
            } else {
                iBaseActivity.showToast(ResourceUtils.getString(context, R.string.not_set_avatar))
            }
        }
    }

    private fun onAddFriendClick() {
        // Users arriving by scan skip the offline-mode check; everyone else sees the server-off
        // dialog.
        if (!intent.getBooleanExtra("is_scan_add", false) && AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        // Returns only when the target is both a friend and the current user.
        if (UserManager.getInstance().isMyFriend(mUser!!.jid) && UserManager.getInstance().isUserMebyJID(mUser!!.jid)) {
            return
        }

        // Confirms the account still exists before requesting friendship: names with the splicer
        // use the multi-user query, others the single query, and either way a missing result
        // counts as 0.
        Observable.just(StringResUtils.getUserNameByJid(mJid))
            .map { n ->
                if (StringResUtils.isContainsSplicer(n)) {
                    val users = UserManager.getInstance().getStrangerFromServer(n)
                    if (users != null && users.isNotEmpty()) {
                        users.size
                    } else {
                        0
                    }
                } else {
                    val userList = UserManager.getInstance().getAStrangerFromServer(n)
                    if (userList != null && userList.getmQueryedUsers() != null) {
                        Log.d(TAG, "the user size is :" + userList.getmQueryedUsers().size)
                        userList.getmQueryedUsers().size
                    } else {
                        0
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(object : ResultObserver<Int>() {
                override fun onError(e: Throwable) {
                    iBaseActivity.showToast(ResourceUtils.getString(context, R.string.net_err_op_failed))
                    e.printStackTrace()
                }

                // A positive count lets the presenter decide by role how to add or chat; if the
                // user is already a friend the chat opens as well.
                override fun onNext(t: Int) {
                    if (t > 0) {
                        Log.d(TAG, "the stranger is exits")
                        userInfoPresenterImpl!!.chatByRole(mRole, iBaseActivity)
                        if (UserManager.getInstance().isMyFriend(mUser!!.jid)) {
                            startChat(mUser!!.jid)
                        }
                    } else {
                        Log.d(TAG, "the stranger is empty")
                        iBaseActivity.showToast(ResourceUtils.getString(context, R.string.the_account_was_logout))
                    }
                }
            })
    }

    /**
     * Reacts only to ACTION_MODIFY_USER for the shown user; init then re-reads mUser by the
     * intent's jid, so the assignment before it is replaced by that lookup.
     */
    private val userInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ActionRes.ACTION_MODIFY_USER == action) {
                val aimUserJID = intent.getStringExtra("aim_user")
                Log.d(TAG, "modify user key,jid:$aimUserJID")
                val u = UserManager.getInstance().getUserIncontacters(aimUserJID)
                if (u != null && mUser != null) {
                    if (u.name == mUser!!.name) {
                        mUser = u
                        Log.i(TAG, "update user info: " + u.name)
                        init()
                    } else {
                        Log.i(TAG, "update other user info: " + u.name)
                    }
                } else {
                    Log.w(TAG, "receive some broadcast action,user is null,so return")
                }
            }
        }
    }

    /**
     * Sends the new remark through BaseTask and on a true result writes it to mUser, saves it with
     * a worker, broadcasts a refresh and posts UserState, which makes this activity re-run init.
     */
    class UpdateRemarkNickTask(private val remark: String, private val activity: NewUserInfoActivity, context: Context, jid: String?) : BaseTask(context, jid, remark) {

        override fun onPostExecute(result: Boolean?) {
            if (result!!) {
                if (activity.mUser != null) {
                    activity.mUser!!.remarkNickName = remark
                }
                UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(
                    activity.mUser
                )
                AppContextHolder.sendRefreshUserInfo(activity.mUser, "REQCODE_MOD_NICKNAMEREMARK")
                EventBusHelper.sendEvent(UserState(true, activity.mUser))
            }
        }
    }

    /**
     * When the backend permission check passes, the approval dialog kept in the view's tag is
     * dismissed; the call is launched from the callback either way.
     */
    private fun makeCall(v: View) {
        AkeyChatUtils.checkBackendPermission(this, v) { permission ->
            if (permission) {
                (v.getTag(R.id.tv_approval_key) as AKeyDialog).dismiss()
            }
            CallLauncher(iBaseActivity, mUser, 1).makeCall()
        }
    }

    /**
     * Builds a full-screen transparent bottom menu with a complaint entry and, when allowed, a
     * delete entry; both share the same 44dp-high layout params.
     */
    private fun showMoreDialog(activity: NewUserInfoActivity) {
        val dialog = Dialog(activity)
        val dialogView = layoutInflater.inflate(R.layout.new_user_info_dialog, null)
        val container = dialogView.findViewById<LinearLayout>(R.id.root_view)
        val complainBtn = TextView(activity)
        complainBtn.text = ResourceUtils.getString(context, R.string.complain_title)
        val complainLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(44))
        complainBtn.layoutParams = complainLayoutParams
        complainBtn.gravity = Gravity.CENTER
        complainBtn.setTextColor(ContextCompat.getColor(activity, R.color.bonchat_text_black))
        complainBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        complainBtn.setOnClickListener {
            openComplain()
        }
        val deleteFriendBtn = TextView(activity)
        deleteFriendBtn.text = ResourceUtils.getString(context, R.string.delete_user)
        deleteFriendBtn.layoutParams = complainLayoutParams
        deleteFriendBtn.gravity = Gravity.CENTER
        deleteFriendBtn.setTextColor(Color.parseColor("#ff4d4f"))
        deleteFriendBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        //获取当前角色信息，如果 isAllow_delete_friend 是 false 隐藏删除按钮
        val role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id())
        // With no role for the current user, deletion is allowed by default.
        val isAllow = role?.isAllow_delete_friend ?: true
        deleteFriendBtn.setOnClickListener {
            deleteFriend(this)
        }
        container.addView(complainBtn)
        if (isAllow) {
            container.addView(deleteFriendBtn)
        }

        dialogView.findViewById<View>(R.id.cancel_btn).setOnClickListener { cancelDialog(dialog) }
        dialogView.findViewById<View>(R.id.outBtn).setOnClickListener { closeDialog(dialog) }

        dialog.setContentView(dialogView)
        dialog.show()
        // Window size and background are set after show so they apply to the window the dialog
        // created.
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent_absolute)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }


    private fun closeDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    private fun cancelDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * The activity argument is not read; deletion goes through AkeyChatUtils with the shown user
     * and the base activity.
     */
    private fun deleteFriend(activity: NewUserInfoActivity) {
        AkeyChatUtils.deleteOneFriend(mUser, iBaseActivity)
    }

}
