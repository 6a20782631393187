// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/activity_change_account.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.activity_change_account

import carrot.chat.com.R
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

val Activity.back: TextView
    get() = findViewById<TextView>(R.id.back)!!

val Activity.list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.list)!!

val Activity.manager: TextView
    get() = findViewById<TextView>(R.id.manager)!!

val Activity.manager_i: ImageView
    get() = findViewById<ImageView>(R.id.manager_i)!!
