// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/activity_feed_back.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.activity_feed_back

import carrot.chat.com.R
import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

val Activity.back: TextView
    get() = findViewById<TextView>(R.id.back)!!

val Activity.btn: Button
    get() = findViewById<Button>(R.id.btn)!!

val Activity.contentInput: EditText
    get() = findViewById<EditText>(R.id.contentInput)!!
