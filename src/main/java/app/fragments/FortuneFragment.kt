/*
 * Shows income, expense, balance, points and coupon figures fetched from the wealth ledger API,
 * falling back to a locally cached copy. Each load requests on the IO scheduler, validates the
 * response and stores its data as JSON in AppConfigManager before rendering on the main thread.
 * Any failure, including a non-zero return code, triggers a read of that cached JSON instead. If
 * the cache cannot be read, every figure is shown as zero. Loads run on stub inflation, on every
 * resume and on pull-to-refresh, with subscriptions bound through bindAutoDispose.
 */
package app.fragments

import ak.im.module.AKStrException
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.FortuneDetailActivity
import ak.im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import api.ApiHolder
import carrot.chat.com.R
import com.baoyz.widget.PullRefreshLayout
import com.google.gson.Gson
import fortune.FortuneData
import fortune.FortuneResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_fortune.*
import java.text.NumberFormat

class FortuneFragment : LazyBaseFragment(){
    private var emptyView: TextView? = null
    private var refreshLayout: PullRefreshLayout? = null
    private var pointsLayout: View? = null
    /**
     * 格式化金钱数字
     * @param money 钱数
     */
    private fun formatMoney(money: Double):String{
        // Formats with the default locale's currency style and then drops the first character; for
        // example "$1,234.50" becomes "1,234.50". A string of one character or less is returned
        // unchanged.
        var fm = NumberFormat.getCurrencyInstance().format(money)
        if(fm.length>1)
            fm = fm.substring(1)
        return fm
    }
    @SuppressLint("CheckResult")
    private fun loadFortuneData(){
        ApiHolder.getWealedgerAPI().obtainFortuneData()
                .map(this::checkAndCacheResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(this::onFortuneLoaded,this::loadCachedData)
    }

    private fun checkAndCacheResponse(it: FortuneResponse): FortuneResponse {
        // Throwing inside map sends a rejected response to loadCachedData as an error, so only
        // successful data ever replaces the cache.
        if(it.returnCode!=0) {
            throw AKStrException(it.description)
        }
        with(AppConfigManager.getInstance()) {
            updateSimpleData("78CC74F866BFC94E", Gson().toJson(it.data))
        }
        return it
    }

    private fun onFortuneLoaded(response: FortuneResponse){
        pullRefreshLayout.isRefreshing = false
        showFortuneData(response.data!!)
    }

    private fun loadCachedData(e: Throwable){
        AppConfigManager.getInstance().apply {
            // The cache is read under the same key that checkAndCacheResponse writes. Because just
            // takes an already computed value, the lookup runs immediately on the thread that
            // delivered the error, not on the IO scheduler.
            Observable.just(getSimpleData(ArrayList<String>().apply {
                add("78CC74F866BFC94E")
            }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                 // The first returned entry is parsed; a read or parse error is routed to
                 // onCacheLoadFailed.
                 Gson().fromJson(it[0], FortuneData::class.java)
                }
                .`as`(bindAutoDispose())
                .subscribe(this@FortuneFragment::onCachedDataLoaded,this@FortuneFragment::onCacheLoadFailed)
        }
    }

    private fun onCachedDataLoaded(f: FortuneData){
        pullRefreshLayout.isRefreshing = false
        showFortuneData(f)
    }

    private fun onCacheLoadFailed(e: Throwable){
        //读取缓存失败时，展示全零的数据
        pullRefreshLayout.isRefreshing = false
        showFortuneData(FortuneData(0.0,0.0,0.0, 0.0,0.0))
    }
    private fun onRefresh(){
        loadFortuneData()
    }
    private fun onPointsClick(v: View){
        startActivity(Intent(activity, FortuneDetailActivity::class.java))
    }
    private fun showFortuneData(f: FortuneData){
        incomeTV?.text = formatMoney(f.income)
        expenseTV?.text = formatMoney(f.expend)
        totalTV?.text = formatMoney(f.balance)
        // Points and coupon go through the x_yuan format string rather than formatMoney.
        pointsTV?.text = ResourceUtils.getString(mContext,R.string.x_yuan,f.integral)
        couponTV?.text = ResourceUtils.getString(mContext,R.string.x_yuan,f.coupon)
    }
    override fun getViewStubLayoutResource(): Int  = R.layout.fragment_fortune

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        emptyView = view?.findViewById<TextView>(R.id.mTVEmpty)
        refreshLayout = view?.findViewById(R.id.pullRefreshLayout)
        pointsLayout = view?.findViewById(R.id.mLLPoints)
        refreshLayout?.setOnRefreshListener(this::onRefresh)
        refreshLayout?.setRefreshStyle(4)
        // The loading starts here without waiting for the first pull; onResume also triggers a
        // load.
        loadFortuneData()
        pointsLayout?.setOnClickListener(this::onPointsClick)
    }

    override fun onResume() {
        super.onResume()
        // Each resume fetches again, so the figures are current on returning from the detail
        // screen opened by onPointsClick.
        loadFortuneData()
    }
}
