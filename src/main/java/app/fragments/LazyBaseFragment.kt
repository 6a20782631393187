/*
 * Defers inflating a subclass's layout until the fragment is visible to the user. onCreateView
 * inflates a shell layout holding a ViewStub and points the stub at the subclass layout. The stub
 * is inflated there if the fragment is already visible, otherwise later in setUserVisibleHint, and
 * the subclass hook runs right after. mHasInflated prevents a second inflation and is reset with
 * the view and on detach. The shell's first child is shown or hidden according to
 * AKeyManager.isSecurity after inflation, on resume and on security-change events.
 */
package app.fragments

import ak.im.sdk.manager.AKeyManager
import ak.im.ui.activity.BaseFragment
import ak.im.utils.Log
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import carrot.chat.com.R
import app.event.SecurityChangedEvent
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible

abstract class LazyBaseFragment : BaseFragment(){
    var mHasInflated = false
    private var viewStub: ViewStub? = null
    private var contentView: View? = null
    private var rootView: View? = null
    /**
     * The hash code keeps log lines from different instances apart.
     */
    var TAG:String = "LazyBaseFragment:${this.hashCode()}"
    internal abstract fun getViewStubLayoutResource():Int
    abstract fun onCreateViewAfterViewStubInflated(view: View?)
    /**根据安全配置情况更新内容部分的显示与隐藏*/
    private fun updateSecurityVisibility() {
        // Before inflation there is no content to toggle, so this returns early.
        if(!mHasInflated) return
        with(rootView as ViewGroup){
            if(AKeyManager.isSecurity()){
                getChildAt(0).visible()
            }else{
                getChildAt(0).gone()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.base_fragment_layout,container,false)
        viewStub = view.findViewById(R.id.fragmentViewStub)
        viewStub?.apply {
            // The layout resource has to be set before inflate is called, and the subclass
            // supplies it.
            layoutResource = getViewStubLayoutResource()
        }
        Log.i(TAG,"check on create view,visible:$userVisibleHint,hasInflate:$mHasInflated")
        rootView = view
        // The stub is inflated at most once per view. If the fragment is already visible it
        // happens here, otherwise in setUserVisibleHint.
        if(userVisibleHint&& !mHasInflated){
            //初次可见时惰性加载
            onCreateViewAfterViewStubInflated(viewStub?.inflate().also { contentView = it })
            onViewStubInflated(view)
        }
        return view
    }

    @CallSuper
    private fun onViewStubInflated(view: View?){
        mHasInflated = true
        Log.i(TAG,"after view stub inflate")
        updateSecurityVisibility()

    }
    override fun onDestroyView() {
        super.onDestroyView()
        mHasInflated = false
        // A null stub makes setUserVisibleHint skip inflation until onCreateView builds a new
        // shell.
        viewStub = null
        contentView = null
    }
    override fun onDetach() {
        super.onDetach()
        Log.i(TAG,"lazy fragment on detach")
        mHasInflated = false
    }

    /**
     * This works only after inflation; before that, or after onDestroyView, the non-null assertion
     * throws.
     */
    fun <T: View> find(@IdRes id: Int): T = contentView?.findViewById<T>(id)!!

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.i(TAG,"set user visible hint:$isVisibleToUser,inflate:$mHasInflated")
        Exception("check invoke-stack-$isVisibleToUser")
        // A non-null stub means the shell view exists and has not been destroyed; the activity
        // check keeps subclasses from initialising while detached.
        if(isVisibleToUser && viewStub!=null && !mHasInflated && activity!=null){
            onCreateViewAfterViewStubInflated(viewStub?.inflate().also { contentView = it })
            // view is the shell returned by onCreateView, which matches the call made there.
            onViewStubInflated(view)
        }
    }
    fun handleSecurityChangedEvent(e: SecurityChangedEvent){
        updateSecurityVisibility()
    }
    override fun onResume() {
        super.onResume()
        updateSecurityVisibility()
    }
}
