// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/activity_aktest_layout.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.activity_aktest_layout

import carrot.chat.com.R
import android.app.Activity
import android.widget.Button
import android.widget.EditText

val Activity.imagesBtn: Button
    get() = findViewById<Button>(R.id.imagesBtn)!!

val Activity.normalBtn: Button
    get() = findViewById<Button>(R.id.normalBtn)!!

val Activity.imagesSize: EditText
    get() = findViewById<EditText>(R.id.imagesSize)!!
