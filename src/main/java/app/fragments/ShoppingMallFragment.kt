/*
 * Shows a web page inside a pull-to-refresh layout, and the page is loaded only after the
 * fragment's view stub is inflated. Once inflated, the fragment binds the empty view and the
 * refresh layout, routes pull-to-refresh into the same setup routine, and loads once. That setup
 * attaches the access token as a request header, loads the configured store URL, and installs a
 * page client whose only job is to stop the refresh spinner.
 */
package app.fragments

import ak.im.sdk.manager.AppConfigManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import carrot.chat.com.R
import kotlinx.android.synthetic.main.fragment_shopping_mall.*

class ShoppingMallFragment : LazyBaseFragment(){
     var mEmptyView: TextView?=null
     var mPullRefresh: PullRefreshLayout?=null
    override fun getViewStubLayoutResource(): Int {
        return R.layout.fragment_shopping_mall
    }
    private fun setupWebView(){
        val mWebView = webView
        mWebView.addHttpHeader("X-Access-Token",AppConfigManager.getInstance().accessToken)
        mWebView.loadUrl(AppConfigManager.getInstance().getYLTInteralStoreUrl())

        // A fresh client replaces the previous one on every refresh; because only onPageFinished
        // clears the spinner, a load that never finishes leaves it spinning.
        mWebView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished( view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mPullRefresh?.setRefreshing(false)
            }

        })
    }
    private fun refreshWebView(){
        setupWebView()
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        mEmptyView = view?.findViewById<TextView>(R.id.mTVEmpty)
        mPullRefresh = view?.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)
        // A pull repeats the full setup: header, load and client.
        mPullRefresh?.setOnRefreshListener(PullRefreshLayout.OnRefreshListener { refreshWebView() })
        mPullRefresh?.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN)
        setupWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
