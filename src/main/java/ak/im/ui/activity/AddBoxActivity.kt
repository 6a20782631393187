/*
 * Shows the servers linked to this account and pending requests from other servers, lets the user
 * search them locally, and can remove all links. initData builds the rows in datas in three parts:
 * a fixed first row, a section for the locally known friend servers, and the results of two
 * chained requests, requestOtherBoxInfo and then getRecordInfo. Those results are collected in
 * tempList and inserted at index 1. Search moves datas into forSearchList and filters from there,
 * and leaving search rebuilds everything through initData. An EventBus subscription reruns
 * initData when the server list changes, and onResume resets the pending request count.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import carrot.chat.com.R
import app.adapter.OtherBoxAdapter
import app.event.CountHolder
import app.event.ServerListChangedEvent
import app.net.BoxApi
import ak.im.module.ServerInfo
import ak.im.module.ServerInfoReturn
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ui.ViewVisibilityUtils
import kotlinx.android.synthetic.main.activity_add_server.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
* 添加服务器
* */
class AddBoxActivity : SwipeBackActivity() {

    /**
     * Replaced on every initData call and when search starts. The other methods reach it only
     * through this field.
     */
    var adapter: OtherBoxAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_server)
        // Registered here and unregistered in onDestroy, so a ServerListChangedEvent triggers a
        // reload only while the activity exists.
        EventBusHelper.register(this)
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ServerListChangedEvent) {
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes back. It resets the server-side request counter and
        // drops the stored notice for other servers.
        clearReqCount()
        AppConfigManager.otherBoxNotice = null
    }

    /**
     * Rows the adapter shows, in order. initData rebuilds it, getRecordInfo inserts at index 1,
     * and search mode replaces its contents with filtered rows.
     */
    var datas = ArrayList<ServerInfo>()
    /**
     * Rows from the two network calls, held here so they can be inserted into datas in one step.
     */
    var tempList = ArrayList<ServerInfo>()
    private var infoDisposable: Disposable? = null
    private var recordDisposable: Disposable? = null
    /**
     * Copy of datas taken when search starts. searchLocal filters from it, so the full list is
     * kept while datas holds only the results.
     */
    var forSearchList = ArrayList<ServerInfo>()

    /**
     * Synchronized so two callers cannot clear and rebuild datas at the same time.
     */
    @Synchronized
    fun initData() {
        datas.clear()
        val instance = AppConfigManager.getInstance()
        // Fixed first row. It stays at index 0, so getRecordInfo inserts the network rows right
        // after it.
        datas.add(ServerInfo("", "", false, false, OtherBoxAdapter.DONE, 2, 0))

        // The friend section header is added only when there is at least one friend server.
        if (instance.friendServers.size > 0) {
            datas.add(
                ServerInfo(
                    "",
                    ResourceUtils.getString(context, R.string.box_content_10),
                    false, false, OtherBoxAdapter.DONE, 0, 0
                )
            )
        } else {
            falseHasData()
        }
        val enum = instance.friendServers.elements()
        enum.iterator().withIndex().forEach {
            val index = it.index
            val infoItem = it.value
            // Picks the row shape by position: a lone server gets 3, the first gets 1, the last
            // gets 2 and middle ones get 0. With three servers the rows get 1, 0, 2; with two
            // servers they get 1 and 2.
            val layoutType = when {
                instance.friendServers.size == 1 -> 3
                index == 0 -> 1
                index == instance.friendServers.size - 1 -> 2
                else -> 0
            }
            datas.add(
                ServerInfo(
                    infoItem.id,
                    "",
                    infoItem.allowSelfAddFriend,
                    infoItem.allowOtherAddFriend,
                    OtherBoxAdapter.DONE, 1, layoutType
                )
            )
        }
        adapter = OtherBoxAdapter(this, datas)
        // Stable ids are requested before the adapter is attached, as RecyclerView requires.
        adapter!!.setHasStableIds(true)
        content_list.adapter = adapter
        content_list.layoutManager = LinearLayoutManager(this)
        // This progress dialog is closed only in getRecordInfo's success and error callbacks.
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, R.string.waiting))
        // Requests still running from an earlier call are dropped before tempList is cleared, so
        // their late results cannot be added to the new list.
        infoDisposable?.dispose()
        recordDisposable?.dispose()
        tempList.clear()
        // Results are observed on the main thread and only collected into tempList. Views are
        // updated later, in getRecordInfo on the main thread.
        infoDisposable = AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java)
            .requestOtherBoxInfo(instance.accessToken).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sir: ServerInfoReturn ->
                if (sir.returnCode == 0) {
                    // The pending map is rebuilt from this response, keyed by server_id. A later
                    // entry with the same id overwrites an earlier one.
                    AppConfigManager.getInstance().currentWaitDealServerInfo.clear()
                    // A pending-section header goes in front of the entries only when the response
                    // has some.
                    if (sir.list != null && sir.list.isNotEmpty()) {
                        tempList.add(
                            ServerInfo(
                                "",
                                ResourceUtils.getString(
                                    context,
                                    R.string.box_content_5
                                ),
                                false, false, OtherBoxAdapter.DONE, 0, 0
                            )
                        )
                        for (info in sir.list) {
                            AppConfigManager.getInstance().currentWaitDealServerInfo.put(
                                info.server_id,
                                info
                            )
                            // Each returned entry starts as a middle row of type 1. getRecordInfo
                            // sets the first and last shapes afterwards.
                            info.layoutType = 0
                            info.infoType = 1
                            tempList.add(info)
                        }
                    }
                } else
                    Log.i(TAG, "it code is " + sir.returnCode + ",description is " + sir.description)
                // getRecordInfo is chained here on success, whatever the return code, and also
                // from the error handler below.
                getRecordInfo()
            }, { e: Throwable ->
                falseData()
                e.printStackTrace()
                getRecordInfo()
                Log.i(TAG, "requestOtherBoxInfo failed,reason is " + e.message)
            })

        // Hides the empty-search message, which searchLocal may have shown.
        ViewVisibilityUtils.gone(no_result)
    }

    fun initView() {
        /*
        * 点击搜索
        * */
        search.setOnClickListener {
            // Entering search moves the current rows into forSearchList, and the list stays empty
            // until text is typed.
            forSearchList.clear()
            forSearchList.addAll(datas)
            datas.clear()
            adapter = OtherBoxAdapter(this, datas)
            content_list.adapter = adapter
            ViewVisibilityUtils.gone(search)
            ViewVisibilityUtils.gone(title_hint)
            ViewVisibilityUtils.visible(search_input)
            // While searching, back leaves search instead of closing the screen. It first restores
            // the plain finish handler, then clears the input, restores the title views and
            // reloads through initData.
            back.setOnClickListener {
                back.setOnClickListener { finish() }
                iBaseActivity.closeInput()
                search_input.setText("")
                ViewVisibilityUtils.gone(search_input)
                ViewVisibilityUtils.visible(title_hint)
                ViewVisibilityUtils.visible(search)
                initData()
            }

        }
        // Filters again after every edit to the search text.
        search_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchLocal()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        /*
        * 点击back键,退出
        * */
        back.setOnClickListener { finish() }

    }

    //本地搜索
    fun searchLocal() {
        // Empty input empties the list rather than showing all rows again.
        if (!search_input.text.isNullOrEmpty()) {
            var list = arrayListOf<ServerInfo>()
            // First pass only checks whether any server_id contains the text, case-sensitively.
            // With no match the list stays empty and no_result is shown.
            forSearchList.forEach { it ->
                if (it.server_id.contains(search_input.text)) {
                    list.add(it)
                }
            }
            if (list.isEmpty()) {
                ViewVisibilityUtils.visible(no_result)
            } else {
                ViewVisibilityUtils.gone(no_result)
                // With a match the list is rebuilt and also keeps rows whose server_id is empty,
                // unless their infoType is 2. Example: "ab" over rows "", "ab1" and "cd2" keeps ""
                // and "ab1".
                list = arrayListOf()
                forSearchList.forEach { it: ServerInfo ->
                    if ((it.server_id.contains(search_input.text) || it.server_id.isNullOrEmpty()) && it.infoType != 2) {
                        list.add(it)
                    }
                }
            }
            datas.clear()
            datas.addAll(list)
        } else {
            datas.clear()
        }
        adapter?.notifyDataSetChanged()
    }

    /*
    * 点击确定,删除全部服务器
    * */
    fun deleteAll() {
        // Asks for confirmation first. Only the positive callback sends deleteOtherBox with "all".
        iBaseActivity.showAlertDialog(
            ResourceUtils.getString(
                context,
                R.string.box_content_47
            ),
            ResourceUtils.getString(
                context,
                R.string.box_content_48
            ),
            ResourceUtils.getString(
                context,
                R.string.relieve
            ),
            ResourceUtils.getString(context, R.string.cancel),
            R.color.cancel_read, R.color.blue_3c,
            {
                iBaseActivity.dismissAlertDialog()
                iBaseActivity.showPGDialog(ResourceUtils.getString(context, R.string.waiting))
                AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java)
                    .deleteOtherBox(AppConfigManager.getInstance().accessToken, "all")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        iBaseActivity.dismissPGDialog()
                        if (it.returnCode == 0) {
                            iBaseActivity.showToast(
                                ResourceUtils.getString(
                                    context,
                                    R.string.delete_success
                                )
                            )
                            // On success the local friend server list is emptied before initData
                            // rebuilds the rows, so the friend section disappears.
                            AppConfigManager.getInstance().getFriendServers().clear()
                            initData()
                        } else {
                            iBaseActivity.showToast(it.description)
                            Log.i(
                                DealAddBoxActivity.TAG,
                                "deleteAllBox failed,reason is " + it.description + ",code is " + it.returnCode
                            )
                        }
                    }, {
                        iBaseActivity.dismissPGDialog()
                        iBaseActivity.showToast(
                            ResourceUtils.getString(
                                context,
                                R.string.delete_failed
                            )
                        )
                        it.printStackTrace()
                        Log.i(DealAddBoxActivity.TAG, "deleteAllBox failed ,reason is " + it.message)
                    })
            }, {
                iBaseActivity.dismissPGDialog()
            }
        )
    }

    @SuppressLint("CheckResult")
    fun clearReqCount() {
        Log.i(TAG, "last_connect_req_count is " + AppConfigManager.boxLastConnectReqCount)
        // Skips the network call when the stored count is already 0. The count is reset and
        // CountHolder(0) is posted only after the server returns code 0.
        if (AppConfigManager.boxLastConnectReqCount != 0) {
            AkeyChatUtils.baseApi(true).create(BoxApi::class.java)
                .clearReq("all").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.returnCode != 0) {
                        Log.i(TAG, "response is " + it.description)
                    } else {
                        AppConfigManager.boxLastConnectReqCount = 0
                        EventBusHelper.sendEvent(CountHolder(0))
                    }
                }, {
                    Log.i(TAG, "clearReqCount failed ,reason is " + it.message)
                })

        }
    }

    fun falseData() {
    }

    /**
     * Second request of the initData chain. It closes the progress dialog, appends records to
     * tempList, sets the edge row shapes and inserts tempList into datas at index 1.
     */
    fun getRecordInfo() {
        recordDisposable = AkeyChatUtils.baseApi(true).create(BoxApi::class.java)
            .getRecordInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sir: ServerInfoReturn ->
                iBaseActivity.dismissPGDialog()
                // With a nonzero code nothing is inserted, not even the rows the first request put
                // in tempList.
                if (sir.returnCode != 0)
                    Log.i(
                        DealAddBoxActivity.TAG,
                        "agreeOrRefuse failed,reason is " + sir.description + ",code is " + sir.returnCode
                    )
                else {
                    // A header is added only when the first request produced no rows. Otherwise
                    // the records join the existing pending section.
                    if (tempList.size == 0 && sir.list.size > 0) {
                        tempList.add(
                            ServerInfo(
                                "",
                                ResourceUtils.getString(
                                    context,
                                    R.string.box_content_5
                                ),
                                false, false, OtherBoxAdapter.DONE, 0, 0
                            )
                        )
                    }
                    for (info in sir.list) {
                        info.layoutType = 0
                        info.infoType = 1
                        tempList.add(info)
                    }
                    // tempList[0] is the header, so index 1 is the first entry. A header plus
                    // three entries gives shapes 1, 0, 2; a header plus one entry gives 3.
                    if (tempList.size > 2) {
                        tempList[1].layoutType = 1
                        tempList[tempList.lastIndex].layoutType = 2
                    } else if (tempList.size == 2)
                        tempList[1].layoutType = 3
                    datas.addAll(1, tempList)
                    adapter?.notifyDataSetChanged()
                }
            }, {
                // On failure the rows from the first request are still shaped and inserted, the
                // same way as on success.
                iBaseActivity.dismissPGDialog()
                if (tempList.size > 2) {
                    tempList[1].layoutType = 1
                    tempList[tempList.lastIndex].layoutType = 2
                } else if (tempList.size == 2)
                    tempList[1].layoutType = 3
                datas.addAll(1, tempList)
                adapter?.notifyDataSetChanged()
                it.printStackTrace()
                Log.i(DealAddBoxActivity.TAG, "changeBtn failed,reason is " + it.message)
            })
    }

    fun falseHasData() {

    }

    companion object {
        val TAG = "AddBoxActivity"
    }

}
