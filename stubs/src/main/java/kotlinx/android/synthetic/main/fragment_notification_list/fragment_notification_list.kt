// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/fragment_notification_list.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.fragment_notification_list

import carrot.chat.com.R
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout

val Fragment.mPullRefreshLayout: PullRefreshLayout
    get() = requireView().findViewById<PullRefreshLayout>(R.id.mPullRefreshLayout)!!

val Fragment.mRVNotification: RecyclerView
    get() = requireView().findViewById<RecyclerView>(R.id.mRVNotification)!!

val Fragment.mTVEmptyHint: TextView
    get() = requireView().findViewById<TextView>(R.id.mTVEmptyHint)!!
