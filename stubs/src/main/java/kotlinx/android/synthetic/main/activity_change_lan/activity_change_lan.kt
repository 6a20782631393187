// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/activity_change_lan.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.activity_change_lan

import carrot.chat.com.R
import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

val Activity.back: TextView
    get() = findViewById<TextView>(R.id.back)!!

val Activity.lan_list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.lan_list)!!

val Activity.lan_save: TextView
    get() = findViewById<TextView>(R.id.lan_save)!!

val Activity.root_layout: LinearLayout
    get() = findViewById<LinearLayout>(R.id.root_layout)!!
