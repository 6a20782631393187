// Stands in for the view accessors that the Kotlin Android Extensions plugin generated for
// res/layout/fragment_shopping_mall.xml (the plugin is gone from current Kotlin): one property per view id.
package kotlinx.android.synthetic.main.fragment_shopping_mall

import carrot.chat.com.R
import ak.im.ui.view.AdvancedWebView
import androidx.fragment.app.Fragment

val Fragment.webView: AdvancedWebView
    get() = requireView().findViewById<AdvancedWebView>(R.id.webView)!!
