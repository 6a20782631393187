/*
 * Shows the workspace tab, a banner image above a list of app categories fetched from
 * AppConfigManager. After the view stub inflates, the views are bound and apps are loaded without
 * forcing; a pull-to-refresh repeats the load with force. The query runs on the io scheduler, and
 * its result reaches onAppsLoaded or onLoadError on the main thread; both stop the spinner.
 * onAppsLoaded builds the adapter on the first result and refreshes it afterwards, then switches
 * between the list and the empty view. Taps on items are dispatched by local id or by appType, and
 * two public handlers reload the content when events arrive.
 */
package app.fragments

import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import ak.im.module.FlutterExtraParams
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.ApprovalMangerActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.im.utils.ScreenUtils
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.WorkspaceAppAdapter
import app.event.SupportFlag
import app.event.WorkspaceChangedEvent
import app.util.ToastHelper
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible
import i.FlutterRouter
import carrot.chat.com.R

/**
 *
 * 工作台专用fragment
 */
class WorkspaceFragment : LazyBaseFragment() {
    /**
     * These views are null until onCreateViewAfterViewStubInflated binds them, so every use goes
     * through safe calls.
     */
    var mRecyclerView: androidx.recyclerview.widget.RecyclerView? = null
    var mAdapter: WorkspaceAppAdapter? = null
    var mEmptyView: TextView? = null
    var mBannerView: ImageView? = null
    var mPullRefresh: PullRefreshLayout? = null

    override fun getViewStubLayoutResource(): Int {
        return R.layout.workspace_layout
    }

    private fun loadBanner() {
        val backgroupUrl = AppConfigManager.getInstance().bannerUrl
        // The banner height is two fifths of the screen width; for example, a 1080-pixel-wide
        // screen gives (1080 * 2) / 5 = 432 pixels.
        mBannerView?.layoutParams?.height = ScreenUtils.screenWidth() * 2 / 5
        GlideImageManager.getInstance().displayImage(backgroupUrl, R.drawable.bg_workspace_banner, mBannerView)
    }

    /**
     * The subscription result is discarded here, and that is what this suppression covers.
     */
    @SuppressLint("CheckResult")
    private fun loadApps(context: Context, force: Boolean) {
        // The force argument is passed straight to the query: a pull-to-refresh passes true, and a
        // SupportFlag event passes its support value.
        AppConfigManager.getInstance().queryExternalApp(context,force)
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onAppsLoaded(context, it) },{ onLoadError(it)})
        // The banner reloads right away, without waiting for the app query to finish.
        loadBanner()
    }

    private fun onAppsLoaded(context: Context, externalApps: ArrayList<AKWorkspaceApplicationCategory>) {
        // Only the first result creates the adapter and layout manager; later results reuse the
        // same adapter through refresh.
        if (mAdapter == null) {
            mAdapter = WorkspaceAppAdapter(context, externalApps)
            mRecyclerView?.setAdapter(mAdapter)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.isSmoothScrollbarEnabled = true
            layoutManager.isAutoMeasureEnabled = true
            mRecyclerView?.layoutManager = layoutManager
            mRecyclerView?.isNestedScrollingEnabled = false
        } else {
            mAdapter?.refresh(externalApps)
        }
        // The click listener is set again after every load, whichever branch ran above.
        mAdapter?.setMClickListener { onAppClicked(context, it) }
        Log.w(TAG, "check  ${mEmptyView?.visibility},${mRecyclerView?.visibility}")
        // An empty category list hides the list and shows the empty view in its place.
        if (externalApps.size < 1) {
            mEmptyView.visible()
            mRecyclerView.gone()
        } else {
            // This re-attaches the layout manager and adapter if the list has lost them, since the
            // first branch only sets them when the adapter is created.
            val adapter1 = mRecyclerView?.adapter
            if (mRecyclerView?.layoutManager == null) {
                val layoutManager = LinearLayoutManager(activity)
                mRecyclerView?.layoutManager = layoutManager
            }
            if (adapter1 == null) {
                Log.w(TAG, "adapter is null we set it ")
                mRecyclerView?.adapter = mAdapter
            }
            mRecyclerView.visible()
            mEmptyView.gone()
        }
        mPullRefresh?.setRefreshing(false)
    }

    private fun onAppClicked(context: Context, v: View) {
        // Items without a tag are ignored.
        val externalApp = v.tag as AKExternalApp? ?: return
        // Local apps with one of the three approval ids open the approval list with the matching
        // type key; any other local app starts a workflow application for its workflowlType.
        if (externalApp.isLocalApp) {
            when (externalApp.id) {
                "ID_APPROVED_BY_ME" -> {
                    val approvalTypeName = ResourceUtils.getString(context, R.string.approved_by_me)
                    startApprovalList("my_approval", approvalTypeName)
                    return
                }
                "ID_LAUNCHED_BY_ME" -> {
                    val approvalTypeName = ResourceUtils.getString(context, R.string.launched_by_me)
                    startApprovalList("created", approvalTypeName)
                    return
                }
                "ID_CC_TO_ME" -> {
                    val approvalTypeName = ResourceUtils.getString(context, R.string.cc_me)
                    startApprovalList("cced", approvalTypeName)
                    return
                }
            }
            val workflowlType = externalApp.workflowlType
            AkeyChatUtils.startWorkflowApplyActivity(workflowlType, activity!!)
        } else {
            // appType 0 opens a flutter or web URL, 1 starts a workflow, 2 opens a channel chat,
            // and 3 opens a bot chat; any other value does nothing.
            when (externalApp.appType) {
                // web or flutter link
                0 -> {
                    // A flutter URL opens only if FlutterRouter's workspace list contains it;
                    // otherwise the user sees an unsupported-menu toast.
                    if (externalApp.appUrl.startsWith("flutter://")) {
                        if (FlutterRouter.WORK_SPACE_SUPPOT_FLUTTER.contains(externalApp.appUrl)) {
                            openFlutterUrl(externalApp.appUrl)
                        } else {
                            //显示不支持
                            ToastHelper.showToast(activity!!, ResourceUtils.getString(context,R.string.unsupported_menu_type))
                        }
                    } else {
                        AkeyChatUtils.startWebActivityForWorkSpace(externalApp.appUrl, activity)
                    }
                }

                // workflow
                1 -> {
                    val workflowlType = externalApp.workflowlType
                    AkeyChatUtils.startWorkflowApplyActivity(workflowlType, activity!!)
                }
                // channel chat
                2 -> AkeyChatUtils.startChannelChatActivity(activity, externalApp.id, null, null)
                // bot chat
                3 -> AkeyChatUtils.startBotChatActivity(activity, externalApp.id, null, null)
            }
        }
    }

    /**
     * On failure the list keeps whatever it showed before; the error is only logged, and the
     * spinner stops.
     */
    private fun onLoadError(e: Throwable) {
        Log.w(TAG, "query external app failed: ${e.message}")
        mPullRefresh?.setRefreshing(false)
    }

    private fun onRefreshClicked(v: View) {
        val context = v.context
        loadApps(context, true)
    }

    private fun openFlutterUrl(appUrl: String) {
        if (appUrl == "flutter://61suo/Clock") {
            openClockPage()
        }
    }

    /**
     * The clock page gets its base URL and access token as a parcelable FlutterExtraParams stored
     * under "extraParamsKey".
     */
    private fun openClockPage() {
        val bundle = Bundle()
        val pp = FlutterExtraParams()
        pp.baseUrl = AppConfigManager.getInstance().get61SuoBaseUrl()
        pp.xAccessToken = AppConfigManager.getInstance().accessToken
        bundle.putParcelable("extraParamsKey", pp)
        FlutterRouter.openPageByUrl(context, "flutter://61suo/Clock", bundle)
    }

    /**
     * The approval list receives both the type key (for example "cced") and the localized name for
     * that type.
     */
    private fun startApprovalList(approvalType: String, approvalTypeName: String) {
        val intent = Intent()
        intent.setClass(context, ApprovalMangerActivity::class.java)
        intent.putExtra("EXTRA_APPROVAL_TYPE", approvalType)
        intent.putExtra("EXTRA_APPROVAL_TYPE_NAME", approvalTypeName)
        startActivity(intent)
    }

    fun handleWorkflowChangedEvent(event: SupportFlag) {
        loadApps(requireContext(), event.support)
    }

    /**
     * This reload does not force the query, unlike a pull-to-refresh.
     */
    fun handleWorkspaceChangedEvent(event: WorkspaceChangedEvent) {
        loadBanner()
        loadApps(requireContext(), false)
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        // The views are looked up in the inflated stub view and cast to their expected types.
        mRecyclerView = view?.findViewById<View>(R.id.mRVApprovalNotification) as RecyclerView
        mEmptyView = view!!.findViewById<View>(R.id.mTVEmpty) as TextView
        mBannerView = view.findViewById<View>(R.id.iv_banner) as ImageView
        mPullRefresh = view.findViewById<View>(R.id.pullRefreshLayout) as PullRefreshLayout
        // A pull forces a reload, using the context of the inflated view.
        mPullRefresh?.setOnRefreshListener { onRefreshClicked(view) }
        mPullRefresh?.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN)
        val context = view.context
        loadApps(context, false)


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
