// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/fragment_fortune.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.fragment_fortune

import carrot.chat.com.R
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.baoyz.widget.PullRefreshLayout

val Fragment.couponTV: TextView
    get() = requireView().findViewById<TextView>(R.id.couponTV)!!

val Fragment.expenseTV: TextView
    get() = requireView().findViewById<TextView>(R.id.expenseTV)!!

val Fragment.incomeTV: TextView
    get() = requireView().findViewById<TextView>(R.id.incomeTV)!!

val Fragment.pointsTV: TextView
    get() = requireView().findViewById<TextView>(R.id.pointsTV)!!

val Fragment.pullRefreshLayout: PullRefreshLayout
    get() = requireView().findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)!!

val Fragment.totalTV: TextView
    get() = requireView().findViewById<TextView>(R.id.totalTV)!!
