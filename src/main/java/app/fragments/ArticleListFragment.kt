/*
 * Shows a list of articles in a pull-to-refresh RecyclerView and acts as the ArticleListView that
 * an ArticleListPresenter reports back to. Views are wired only after the lazy stub has inflated
 * and a host activity is attached. At that point cached channel articles are shown directly, or
 * the presenter is asked to load. The presenter drives the screen through initAdapter for a full
 * load, addData for following pages, and setLoadStatus or notifyDataSetChanged for the adapter's
 * load-status state. onDestroy releases the presenter, and onDetach drops the adapter so a later
 * attach builds a fresh one.
 */
package app.fragments

import ak.im.module.IMMessage
import ak.im.sdk.manager.ChannelManager
import ak.im.ui.activity.IBaseActivityDelegate
import ak.im.ui.view.ArticleListAdapter
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import app.approval.details.ArticleListPresenterImpl
import ak.im.ui.view.ArticleListView
import com.baoyz.widget.PullRefreshLayout
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible
import presenter.ArticleListPresenter

class ArticleListFragment : LazyBaseFragment(),ArticleListView {
    companion object

    private var recyclerView: RecyclerView? = null
    private var adapter: ArticleListAdapter? = null
    private var presenter: ArticleListPresenter? = null
    //宿主activity
    private var hostActivity: Activity? = null
    private var emptyHintView: TextView? = null
    /**
     * mPurpose, mId and mName are public so callers can set them; mName is also overwritten from
     * the host intent in initViews.
     */
    var mPurpose:String? = null
    var mId:Long = 0
    var mName:String? = null

    private var refreshLayout: PullRefreshLayout? = null
    private fun initViews(view: View?){
        // mName has to be read before the presenter is built and the cache is checked, because
        // both depend on it.
        activity?.intent?.let { mName = it.getStringExtra("12CFF710F2357181") }
        refreshLayout = view?.findViewById(R.id.pullRefreshLayout)
        refreshLayout?.setRefreshStyle(4)
        refreshLayout?.setOnRefreshListener { reloadArticles() }
        recyclerView = view?.findViewById(R.id.rv_approval_list)
        emptyHintView = view?.findViewById(R.id.empty_hint_tv)
        emptyHintView?.setOnClickListener(this::onEmptyHintClick)
        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The cast relies on initAdapter having installed a LinearLayoutManager; another
                // manager type would throw here.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Paging starts only when a scroll settles on the last item; for example, with 20
                // items and position 19 visible, loadNextPage runs.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    adapter?.apply {
                        //当前显示数据的最后一个位置
                        val lastPosition = layoutManager.findLastVisibleItemPosition()
                        //当滑动到最后一个
                        if (lastPosition == adapter!!.itemCount - 1) {
                            presenter?.loadNextPage()
                        }
                    }
                }
            }
        })
        // The presenter is created before the cache check, so a pull-to-refresh or a tap on the
        // empty hint always has a presenter to call.
        presenter = ArticleListPresenterImpl(this,mName)
        //直接使用缓存的数据
        val cacheData = ChannelManager.getSingleton().cacheData
        // The cache is used only for the unnamed list and only when it holds at least one article;
        // a named list or an empty cache goes through the presenter.
        if(cacheData!=null&&cacheData.articles!=null&&cacheData.articles.size>0&&TextUtils.isEmpty(mName)){
            initAdapter(cacheData.articles)
            setLoadStatus(2)
        }else{
            Log.w(TAG,"data is null so load it:$cacheData,name:$mName")
            if(cacheData!=null)
                Log.w(TAG,"data is not null,${cacheData.articles?.size ?: 0}")
            presenter?.loadArticles()
        }
    }

    private fun reloadArticles(){
        presenter!!.loadArticles()
    }

    private fun onEmptyHintClick(v: View){
        // This does the same as reloadArticles but tolerates a null presenter.
        with(presenter){
            this?.loadArticles()
        }
    }

    private fun onArticleClick(v: View){
        // The clicked view's tag must hold an ArticleMsgInfo, otherwise the cast throws.
        val info = v.tag as IMMessage.ArticleMsgInfo
        AkeyChatUtils.startArticleViewActivity(info,activity)
    }
    override fun showQueryingDialog() {
        //展示对话框
        hostActivity?.run {
            (this as IBaseActivityDelegate).iBaseActivity.run {
                // The host activity must implement IBaseActivityDelegate; the dialog is
                // cancelable, and a null host only logs a warning.
                showPGDialog(null,
                        ResourceUtils.getString(mContext, R.string.querying_pls_wait),true)
            }
        }?:Log.w(TAG,"host activity is null")
    }

    override fun dismissQueryingDialog() {
        (hostActivity as IBaseActivityDelegate).iBaseActivity.run {
            dismissPGDialog()
        }
    }

    override fun getViewStubLayoutResource(): Int = R.layout.fragment_article_list

    /**
     * A null or empty list shows the empty hint and hides the list. A non-empty list creates the
     * adapter once and afterwards only refreshes its data.
     */
    override fun initAdapter(articles: ArrayList<IMMessage.ArticleMsgInfo>?) {
        Log.i(TAG,"init adapter")
        var adap: RecyclerView.Adapter<*>? = null
        var lm: RecyclerView.LayoutManager? = null
        if(articles==null||articles.size==0){
            Log.w(TAG,"empty articles")
            val drawable = mContext.resources.getDrawable(R.drawable.no_any_contacts)
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its intrinsic minimum size first.
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            emptyHintView?.setCompoundDrawables(null, drawable,null,null)
            emptyHintView.visible()
            if(TextUtils.isEmpty(mName)) {
                emptyHintView?.text = ResourceUtils.getString(mContext, R.string.nothing_news)
            }else{
                emptyHintView?.text = ResourceUtils.getString(mContext, R.string.nothing_article)
            }
            // Hiding the refresh layout also hides the list, so the empty hint, which reloads on
            // tap, becomes the only way to retry.
            refreshLayout.gone()
        }else{
            Log.i(TAG,"set pull refresh visible")
            emptyHintView.gone()
            refreshLayout.visible()

            if(adapter==null){
                adapter = ArticleListAdapter(hostActivity,articles)
                adapter?.setClickListener(this::onArticleClick)
                Log.i(TAG,"adapter is  null")
            }else{
                Log.i(TAG,"adapter is not null")
                adapter?.refreshData(articles)
            }
            adap = recyclerView?.adapter
            lm = recyclerView?.layoutManager
            // The layout manager and adapter are attached only when missing, so repeated loads
            // reuse the same RecyclerView setup.
            if(lm==null){
                recyclerView?.layoutManager = LinearLayoutManager(activity)
            }
            if(adap==null){
                recyclerView?.adapter = adapter
                recyclerView.visible()
            }
            Log.i(TAG, "just check lm and adapter,$lm,$adap")
            // This ends the spinner started by a pull-to-refresh.
            refreshLayout?.isRefreshing = false
        }
    }

    override fun addData(articles: ArrayList<IMMessage.ArticleMsgInfo>) {
        adapter?.addData(articles)
    }

    override fun notifyDataSetChanged() {
        adapter?.notifyLoadStatusChanged(2)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // hostActivity is the guard checked before initViews and the context handed to the
        // adapter.
        hostActivity = context as Activity?
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        //只有被添加到activity之后才能初始化
        if(hostActivity!=null)
            initViews(view)
        else Log.w(TAG,"current host is null")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the adapter makes the next initAdapter build a new one bound to the current
        // hostActivity.
        adapter = null
    }

    fun scrollToHead() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun setLoadStatus(status: Int) {
        adapter?.notifyLoadStatusChanged(status)
    }

}
