/*
 * Shows one type of notification message in a paged list that is fed by a presenter and acted on
 * through a handler. onCreateView reads the list type from the arguments. initViews then builds
 * the layout manager, presenter and handler, subscribes to EventBus and asks for the first load.
 * The presenter answers through refreshData, which rebuilds the adapter, and through addData,
 * which appends later pages, while the loadingNextPage flag stops duplicate page requests. Item
 * buttons lead to accept, reject, delete or withdraw. Withdraw opens a verification-code dialog
 * that requests a request id by IQ, runs a countdown and submits the code. EventBus events keep
 * the list in step with changes made elsewhere, and unread state is cleared on both resume and
 * pause.
 */
package app.fragments

import carrot.chat.com.R
import app.adapter.NotificationAdapter
import app.event.ChatRecord
import app.event.ComplaintResultEvent
import event.FriendLimitReachedEvent
import app.event.FriendRequestEvent
import app.event.MessageDestroyedEvent
import app.event.NotificationRefreshEvent
import app.event.ToastEventFactory
import app.smack.CanceledComplainIQ
import app.smack.CanceledComplainReqIQ
import app.util.RxTransformers
import ak.im.module.ChatMessage
import ak.im.module.ComplaintCodeTime
import ak.im.module.User
import ak.im.sdk.manager.AddFriendNoticeManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.activity.ApprovalNotificationActivity
import ak.im.ui.activity.BaseFragment
import ak.im.ui.activity.IBaseActivityDelegate
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.NotificationDetailsActivity
import ak.im.ui.view.LinearLayoutManagerWithScrollTop
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.im.utils.StringResUtils
import ak.presenter.impl.HandleNotificationImpl
import ak.presenter.impl.NotificationPresenterImpl
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat
import io.reactivex.Flowable
import io.reactivex.Observable
import ui.ViewVisibilityUtils
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import contract.NotificationListView
import contract.HandleNotificationView
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_notification_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smack.packet.Stanza
import presenter.NotificationHandler
import presenter.NotificationPresenter
import observer.ResultObserver

/**
 * Serves as the list view the presenter fills and as the view the handler reports results to.
 */
class NotificationListFragment : BaseFragment(), HandleNotificationView, NotificationListView {
    private var adapter: NotificationAdapter? = null
    private var presenter: NotificationPresenter? = null
    private var handler: NotificationHandler? = null
    /**
     * Set when a scroll reaches the last row and a next page is requested. It is cleared only by a
     * load that brings back enough items, so further scrolls do not send duplicate requests.
     */
    private var loadingNextPage = false
    /**
     * Stays null when the fragment was built without newInstance, and getNotificationListType then
     * falls back to the "all" type.
     */
    private var notificationListType: String? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun getIBaseActivity(): IBaseActivity {
        // The host activity must implement IBaseActivityDelegate, or this cast throws.
        return (activity as IBaseActivityDelegate).iBaseActivity
    }

    override fun showLoading() {
        // Skips the dialog once the fragment is detached and activity is null.
        if (activity != null) {
            iBaseActivity.showPGDialog(R.string.please_wait)
        }
    }

    override fun getNotificationListType(): String {
        if (TextUtils.isEmpty(notificationListType)) {
            Log.e("NotificationListFragment", "mNotificationListType is empty")
        }
        return notificationListType ?: "type_notification_fragment_all"
    }

    override fun addData(chatMessageList: List<ChatMessage>?): List<ChatMessage>? {
        // An empty or null page leaves the adapter untouched and loadingNextPage still set, so
        // scrolling asks for no more pages until a load resets it.
        if (chatMessageList == null || chatMessageList.isEmpty()) {
            Log.w("NotificationListFragment", "NotificationList is null cancel update")
            return chatMessageList
        }
        adapter?.addData(chatMessageList)

        // A page of 10 or more items reopens paging. A page of, say, 4 is treated as the last one
        // and keeps the flag set.
        if (chatMessageList.size >= 10) {
            loadingNextPage = false
        }
        return chatMessageList
    }

    override fun refreshData(chatMessageList: List<ChatMessage>?): List<ChatMessage>? {
        // Stopped first so the spinner ends on both the empty path and the filled path.
        mPullRefreshLayout.setRefreshing(false)
        if (chatMessageList == null || chatMessageList.isEmpty()) {
            Log.w("NotificationListFragment", "empty list")
            ViewVisibilityUtils.gone(mRVNotification)
            ViewVisibilityUtils.visible(mTVEmptyHint)
            // Replaces the click listener set in initViews. Both listeners simply reload.
            mTVEmptyHint.setOnClickListener { onEmptyHintRetryClick(it) }
            return chatMessageList
        }
        Log.i("NotificationListFragment", "set pull refresh visible")
        ViewVisibilityUtils.gone(mTVEmptyHint)
        ViewVisibilityUtils.visible(mPullRefreshLayout)
        // Only a first page of exactly 10 items reopens paging here. With 7 items the flag keeps
        // its previous value.
        if (chatMessageList.size == 10) {
            loadingNextPage = false
        }
        // Every refresh builds a fresh adapter, which drops pages appended earlier. The listeners
        // must be attached before the adapter is set, or the item buttons do nothing.
        adapter = NotificationAdapter(context, chatMessageList)
        setAdapterListeners(adapter)
        mRVNotification?.adapter = adapter
        ViewVisibilityUtils.visible(mRVNotification)
        return chatMessageList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = inflater.inflate(R.layout.fragment_notification_list, container, false)
        // Read here, before onViewCreated calls initViews, so the presenter created there already
        // sees the type.
        notificationListType = arguments?.getString("bundle_notification_type_key")
        return ret
    }

    private fun initViews() {
        // Kept in a field so the ChatRecord handler can read the first visible position.
        layoutManager = LinearLayoutManagerWithScrollTop(context)
        mRVNotification?.layoutManager = layoutManager

        presenter = NotificationPresenterImpl(this)
        handler = HandleNotificationImpl(context, this)
        // onStart also registers through EventBusHelper, and this check keeps the same subscriber
        // from being registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // The result comes back through refreshData.
        presenter?.loadNotifications()

        mPullRefreshLayout.setRefreshStyle(4)

        mPullRefreshLayout.setOnRefreshListener {
            onRefresh()
        }

        mTVEmptyHint.setOnClickListener { onEmptyHintClick(it) }

        mRVNotification?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = mRVNotification.layoutManager
                // This is the item count, so the last row's index is itemCount - 1.
                val lastItemPosition = layoutManager!!.itemCount
                val lastVisibleItemPosition = (mRVNotification.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Example: with 10 items and last visible position 9, the next page is requested
                // once, and later scroll-state changes are ignored while the flag is set.
                if (!loadingNextPage && lastVisibleItemPosition == lastItemPosition - 1) {
                    loadingNextPage = true
                    presenter?.loadNextPage()
                }
            }
        })
    }

    private fun onRefresh() {
        presenter?.loadNotifications()
    }

    private fun onEmptyHintClick(v: View) {
        presenter?.loadNotifications()
    }

    private fun onEmptyHintRetryClick(view: View) {
        presenter?.loadNotifications()
    }

    private fun setAdapterListeners(adapter: NotificationAdapter?) {
        if (adapter != null) {
            adapter.setItemClickListener { onItemClick(it) }
            adapter.setOnAgreeClickListener { onAgreeClick(it) }
            adapter.setOnRejectCLickListener { onRejectClick(it) }
            adapter.setOnDeleteClickListener { onDeleteClick(it) }
            adapter.setWithdrawClickListener { onWithdrawClick(it) }
        }
    }

    /**
     * Accepting is blocked in offline-server mode and when the contact count is outside the
     * allowed maximum. Only after both checks is the message handed to the handler.
     */
    private fun onAgreeClick(v: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(iBaseActivity.context)
            return
        }
        if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().contactCount)) {
            // The confirm button leads the user away to the main screen. The cancel button only
            // closes the alert.
            iBaseActivity.showAlertDialog(getString(R.string.friend_num_hint, AppConfigManager.getInstance().limitNumForFriend),
                    ResourceUtils.getString(context,R.string.do_delete), ResourceUtils.getString(context,R.string.cancel), View.OnClickListener {
                onFriendLimitConfirm(it)
            }, View.OnClickListener {
                onFriendLimitCancel(it)
            })
            return
        }

        // The clicked view's tag must hold the ChatMessage, or the cast throws.
        val t = v.tag as ChatMessage
        handler?.accept(t)
    }

    /**
     * Closes the alert, switches to the main activity and broadcasts FriendLimitReachedEvent for
     * other subscribers.
     */
    private fun onFriendLimitConfirm(v: View) {
        iBaseActivity.dismissAlertDialog()
        AkeyChatUtils.switchToMainActivity(activity)
        EventBusHelper.sendEvent(FriendLimitReachedEvent())
    }

    private fun onFriendLimitCancel(v: View) {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * Rejecting checks only the offline-server mode and has no contact-limit check.
     */
    private fun onRejectClick(v: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(iBaseActivity.context)
            return
        }
        val t = v.tag as ChatMessage
        handler?.reject(t)
    }

    /**
     * Deleting runs without the offline-server check.
     */
    private fun onDeleteClick(v: View) {
        val t = v.tag as ChatMessage

        deleteChatMessage(t)
    }

    private fun onWithdrawClick(view: View) {
        val t = view.tag as ChatMessage
        // The phone shown in the withdraw dialog is the notification's first_phone, or the current
        // user's phone when that is empty.
        this.phone = if (t.notificationBean.first_phone.isEmpty()){
            UserManager.getInstance().userMe.phone
        }else{
            t.notificationBean.first_phone
        }
        cancelComplaint(t.notificationBean.id)
    }
    private fun onItemClick(view: View) {
        val t = view.tag as ChatMessage
        // Friend-deleted notifications open no details screen.
        if (t.notificationBean != null && t.notificationBean.notificationType.equals("friendsandmucrooms_notification.friend_deleted")) {
            return
        }
        // The selected message is stored in NotificationManger before the details activity starts.
        NotificationManger.getInstance().setNotificationChatMsg(t)
        startActivity(Intent(activity, NotificationDetailsActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration made in onStart therefore lasts through onStop until the fragment is
        // destroyed.
        EventBusHelper.unregister(this)
    }

    override fun notifyDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Clearing on both resume and pause also covers notifications that arrived while the page
        // was visible.
        clearUnreadNotifications()
    }

    override fun deleteMessageInList(chatMessage: ChatMessage) {
        adapter?.deleteChatMessage(chatMessage)
    }

    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
    }

    override fun onPause() {
        super.onPause()
        clearUnreadNotifications()
    }

    private fun clearUnreadNotifications() {
        presenter?.clearUnread()
        AddFriendNoticeManager.getInstance().clearNotificationMessageNotify()
    }

    /**
     * 处理好友请求后的UI更新
     */
    override fun handleFriendRequestResult(chatMessage: ChatMessage, type: String) {
        // The handled request leaves this list, then is broadcast as a ChatRecord for other
        // subscribers.
        adapter?.deleteChatMessage(chatMessage)

        EventBusHelper.sendEvent(ChatRecord(chatMessage, true))
    }

    //处理朋友请求成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FriendRequestEvent) {
        // Ignores events that carry no user, as well as those about the assistant account.
        val user: User = event.user ?: return
        if (AkeyChatUtils.isAKeyAssistant(user.jid)) return
        // Only status 2 acts. After a 2-second timer bound to this fragment's lifecycle, the
        // user's single chat opens and this screen finishes.
        if (event.status == 2) {
            Observable.timer(2, TimeUnit.SECONDS)
                    .compose(RxTransformers.applyObservableAsync())
                    .`as`(bindAutoDispose())
                    .subscribe { onFriendAddedStartChat(user, it) }
        }
    }

    // 好友通知消息的删除或新增
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatRecord) {
        // Only messages whose sender starts with this prefix belong in this list.
        if (!event.mMsg.from.startsWith("notification_friendsandmucrooms")) return
        if (event.mIsDelete) {
            Log.d("NotificationListFragment", "receive a message delete event current page type ${getNotificationListType()}")
            adapter?.deleteChatMessage(event.mMsg)
            // When one item remains after the removal, the whole list is reloaded.
            if (adapter?.itemCount == 1) {
                presenter?.loadNotifications()
            }
        } else if (event.mIsNew) {
            presenter?.let {
                // A new message is added only when the presenter says it belongs to this page's
                // type.
                if (!it.isCurrentPageMsg(event.mMsg)) return
                adapter?.addMessageInTop(event.mMsg)
                // Scrolls to the new top item only if the first visible index is 0 or 1, so a
                // reader further down is not moved. A missing layout manager gives -1, which also
                // scrolls.
                if ((layoutManager?.findFirstVisibleItemPosition() ?: -1) < 2) {
                    mRVNotification?.scrollToPosition(0)
                }
            }
        }
    }

    private fun onFriendAddedStartChat(user: User, it: Long?) {
        AkeyChatUtils.startChatActivity(activity, user.jid, null, "single", null)
        finish()
    }

    /**
     * Shared state of the withdraw dialog. phone is shown in the dialog, iq holds the notification
     * id and req holds the request id returned by the code request. All three are read later by
     * the click and response callbacks.
     */
    var phone = ""
    var iq = ""
    var req = ""
    @SuppressLint("CheckResult")
    fun cancelComplaint(id: String) {
        iq = id
        // Cleared on each opening so a request id from an earlier notification is not reused.
        req = ""
        val mDialog = AKeyDialog(context)
        val scrollView : View = layoutInflater.inflate(R.layout.complaint_submit_layout,null)
        val btn = scrollView.findViewById<TextView>(R.id.btn)
        val code = scrollView.findViewById<EditText>(R.id.code)
        // The phone label shows the value chosen in onWithdrawClick.
        scrollView.findViewById<TextView>(R.id.phone).text = ResourceUtils.getString(context,R.string.ca_phone)  + this.phone

        //获取验证码
        btn.setOnClickListener { onCancelComplaintClick(it) }

        //验证码弹框消失
        mDialog.setOnDismissListener { resetVerifyCodeButton(btn) }

        //如果60后，还在点击这个按钮，就进行60s内的时间判断，返回上个的req_ID。
        if (AppConfigManager.getInstance().complaintCodeTimeHashMap.containsKey(iq)){
            // Example: a code requested 12,500 ms ago gives diff/1000 = 12, so the countdown
            // resumes at 48 and the earlier req is reused. After 59,000 ms the entry is dropped
            // and a new request is needed.
            val comlaintCodeTime = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]as ComplaintCodeTime
            val diff = System.currentTimeMillis()-comlaintCodeTime.time
            if (diff <= 59000) {
                req = comlaintCodeTime.req
                startSmsCountdown(btn,60 - (diff/1_000).toInt())
            }else{
                AppConfigManager.getInstance().complaintCodeTimeHashMap.remove(iq)
            }
        }

        //确认
        scrollView.findViewById<Button>(R.id.submit).setOnClickListener {
            onSubmitComplaintClick(code,mDialog,it)
        }

        //取消
        scrollView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            onDialogCancelClick(mDialog,it)
        }

        //错误码显示
        codeErrorHint = scrollView.findViewById<TextView>(R.id.error_hint)
        // Hidden until a submit returns an unhandled code.
        ViewVisibilityUtils.gone(codeErrorHint)

        mDialog.setContentView(scrollView)
        mDialog.setViewWidth(270)
        mDialog.show()
    }
    //获取验证码
    private fun onCancelComplaintClick(it: View?) {
        // The countdown starts and a map entry with an empty req is recorded before the server
        // replies. Reopening within 59 seconds therefore resumes the countdown even if this
        // request fails.
        startSmsCountdown(it as TextView)
        AppConfigManager.getInstance().complaintCodeTimeHashMap[iq] = ComplaintCodeTime(System.currentTimeMillis(),"",iq)
        XMPPConnectionManager.getInstance().sendIQWithRx(CanceledComplainReqIQ(iq))
            .map { toCancelComplainResponse(it)}
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCancelComplaintResponse(it) }, { onCancelComplaintError(it) })
    }
    /**
     * Assumes the reply stanza is the CanceledComplainReqIQ that was sent, or the cast throws.
     */
    private fun toCancelComplainResponse(it: Stanza): Akeychat.CanceledComplainReqIDResponse = (it as CanceledComplainReqIQ).getmResponse()
    private fun onCancelComplaintResponse(it: Akeychat.CanceledComplainReqIDResponse) {
        val result = it.result
        // A non-zero code shows the server's description as a toast. A zero code without a reqid
        // shows a generic failure toast.
        if (result.returnCode != 0) {
            Log.i("NotificationListFragment", "cancelComplaint failed code is ${result.returnCode},des is ${result.description}")
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(result.description))
            return
        }
        if (!it.hasReqid()) {
            Log.i("NotificationListFragment", "cancelComplaint failed code is ${result.returnCode},des is ${result.description},$it")
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(context,R.string.add_new_user_failure)))
            return
        }
        // The reqid is kept in the map entry, for reopening within the time window, and in req,
        // for the submit call.
        AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]?.req = it.reqid
        req = it.reqid
    }
    private fun onCancelComplaintError(it: Throwable?) {
        Log.i("NotificationListFragment", "cancelComplaint failed ${it?.message}")
        it?.printStackTrace()
        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(context,R.string.add_new_user_failure)))
    }

    //确认
    private fun onSubmitComplaintClick(it: EditText, mDialog: AKeyDialog, it1: View?) {
        val votes = it.text

        // An empty code is ignored silently and the dialog stays open.
        if (votes == null || votes.isEmpty()) {
            return
        }
        // Sends the request id when one was received, and otherwise falls back to the notification
        // id in iq.
        XMPPConnectionManager.getInstance().sendIQWithRx(CanceledComplainIQ(if (req.isEmpty()) iq else req,votes.toString()))
            .map { toCancelComplaintSubmitResponse(it)}
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSubmitComplaintResponse(mDialog,it) }, { onSubmitComplaintError(it) })
    }
    /**
     * Assumes the reply stanza is the CanceledComplainIQ that was sent.
     */
    private fun toCancelComplaintSubmitResponse(it: Stanza): Akeychat.CanceledComplainResponse = (it as CanceledComplainIQ).getmResponse()
    //错误码显示
    var codeErrorHint : TextView ?= null
    private fun onSubmitComplaintResponse(mDialog: AKeyDialog, it: Akeychat.CanceledComplainResponse) {
        val result = it.result
        // Codes 0 and 20113 both hide the hint and close the dialog. Code 20112 closes it and
        // opens a tip dialog. Any other code keeps the dialog open and shows the server
        // description in codeErrorHint.
        when (result.returnCode){
            0 ->{
                ViewVisibilityUtils.gone(codeErrorHint)
                mDialog.dismiss()
            }
            20113 ->{
                ViewVisibilityUtils.gone(codeErrorHint)
                mDialog.dismiss()
            }
            20112 ->{
                mDialog.dismiss()
                val error_13 = AKeyDialog(context)
                error_13.setTip(ResourceUtils.getString(context,R.string.comlaint_list_13))
                error_13.setPositiveButton(ResourceUtils.getString(context,R.string.comlaint_list_13)) {
                    error_13.dismiss()
                }
                error_13.show()
            }
            else->{
                codeErrorHint?.let {
                    ViewVisibilityUtils.visible(it)
                    it.text = result.description
                }
            }
        }
    }
    private fun onSubmitComplaintError(it: Throwable?) {
        Log.i("NotificationListFragment", "CancelComplaintSubmitIQ failed ${it?.message}")
        it?.printStackTrace()
        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(context,R.string.add_new_user_failure)))
    }
    //取消
    private fun onDialogCancelClick(mDialog: AKeyDialog, it: View?) {
        // Dismissing also fires the dismiss listener, which resets the code button.
        mDialog.dismiss()
    }

    //恢复verify时/倒数完毕时
    private var countdownDisposable : Disposable?= null
    private fun resetVerifyCodeButton(obtain_sms_code: TextView) {
        // Runs on dialog dismiss and when the countdown hits zero. It stops any running countdown
        // and re-enables the button.
        countdownDisposable?.dispose()
        obtain_sms_code.text = ResourceUtils.getString(obtain_sms_code.context,R.string.get_verify_code)
        obtain_sms_code.isEnabled = true
    }

    private var smsCountdown = 10
    /**
     * Defaults to 60 seconds. When a dialog is reopened, the remaining seconds are passed in, for
     * example 48.
     */
    private fun startSmsCountdown(obtain_sms_code: TextView, last : Int = 60) {
        smsCountdown = last
        obtain_sms_code.text = ResourceUtils.getString(context,R.string.get_sms_again,last)
        obtain_sms_code.isEnabled = false
        // smsCountdown is decremented on the io scheduler, and each value is handed to the main
        // thread. A value of 0 restores the button, and any other value updates its text.
        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map{
                    Thread.sleep(1000);--smsCountdown
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    if(it==0){
                        obtain_sms_code.text = ResourceUtils.getString(obtain_sms_code.context,R.string.get_verify_code)
                        obtain_sms_code.isEnabled = true
                        resetVerifyCodeButton(obtain_sms_code)
                    }else{
                        obtain_sms_code.text = ResourceUtils.getString(context,R.string.get_sms_again,it)
                    }
                }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ComplaintResultEvent) {
        // The progress dialog is closed first for every outcome. "success" removes the message and
        // "had_deal" changes nothing. Any other non-empty text is shown as a toast, and an empty
        // or null text shows a generic network error.
        iBaseActivity.dismissPGDialog()
        when (event.message) {
            "success" -> {
                deleteMessageInList(event.mChatMessage)
            }
            "had_deal" -> {
            }
            else -> {
                val message = event.message
                if (message != null && message.isNotEmpty()){
                    iBaseActivity.showToast(message)
                }else
                    iBaseActivity.showToast(ResourceUtils.getString(context,R.string.net_err_op_failed))
            }
        }
    }

    private fun deleteChatMessage(message: ChatMessage) {
        // Uses the existing session's id, or generates one when there is no session or its id is
        // empty.
        val session = SessionManager.getInstance().getAKSession(message.with)
        val sessionId: String = if (TextUtils.isEmpty(session?.sessionId)) {
            SessionManager.getInstance().generateSessionID(message.with)
        } else {
            session.sessionId
        }

        // A sequence number below 1 is looked up again from the stored copy that has the same
        // uniqueId.
        if (message.getmSeqNO() < 1) {
            val oneMessageByUniqueId = MessageManager.getInstance().getOneMessageByUniqueId(message.uniqueId)
            oneMessageByUniqueId?.let {
                message.setmSeqNO(it.getmSeqNO())
            }
        }

        val seqNos = ArrayList<Long>()
        seqNos.add(message.getmSeqNO())
        Log.i(ApprovalNotificationActivity.TAG, "delete-singleChatMsg,session id:$sessionId,seqNo:${message.getmSeqNO()}")
        // If the number is still below 1, the message is deleted only locally. Otherwise the
        // server deletes it first, and the row is removed only after a "success" reply.
        if (message.getmSeqNO() < 1) {
            MessageManager.getInstance().delChatHisById(message.id)
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message)
            adapter?.deleteChatMessage(message)
        } else {
            deleteSingleChatMessage(sessionId, seqNos, message)
        }
    }


    private fun deleteSingleChatMessage(sessionId: String, seqNos: List<Long>, message: ChatMessage) {
        // The server call runs on the io scheduler, and its result is handled on the main thread,
        // bound to the fragment's lifecycle.
        Observable.create<String> {
            it.onNext(MessageManager.getInstance().delSingleChatMsgToServer(sessionId, seqNos))
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(object : ResultObserver<String>() {
                    override fun onNext(t: String) {
                        when(t){
                            "success" ->{
                                adapter?.deleteChatMessage(message)
                            }
                            else ->{
                                showToast(StringResUtils.getStrByResId(R.string.delete_failed))
                            }
                        }
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationRefreshEvent) {
        // Passing null runs refreshData's empty path when the event's with matches the
        // notification currently stored in NotificationManger.
        if (NotificationManger.getInstance().notificationWith == event.with) {
            refreshData(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageDestroyedEvent){
        // Removes a destroyed message from the list, if the adapter exists.
        adapter?.deleteChatMessage(event.mMsg)
    }

    companion object {
        /**
         * Stores the type under the key that onCreateView reads back.
         */
        fun newInstance(type: String): NotificationListFragment {
            val bundle = Bundle()
            bundle.putString("bundle_notification_type_key", type)
            val instance = NotificationListFragment()
            instance.arguments = bundle
            return instance
        }
    }
}
