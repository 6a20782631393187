// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/activity_add_server.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.activity_add_server

import carrot.chat.com.R
import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

val Activity.back: LinearLayout
    get() = findViewById<LinearLayout>(R.id.back)!!

val Activity.content_list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.content_list)!!

val Activity.no_result: TextView
    get() = findViewById<TextView>(R.id.no_result)!!

val Activity.search: ImageView
    get() = findViewById<ImageView>(R.id.search)!!

val Activity.search_input: EditText
    get() = findViewById<EditText>(R.id.search_input)!!

val Activity.title_hint: TextView
    get() = findViewById<TextView>(R.id.title_hint)!!
