/*
 * Provides a test screen with two buttons: one sends a batch of image messages through AKCUnitTest
 * on a background thread, the other runs AKCUnitTest.test and opens DebugActivity with its text
 * result. Each action shows a progress dialog first and dismisses it on the UI thread when the
 * work ends.
 */
package ak.im.ui.activity

import ak.im.DebugActivity
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCUnitTest
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_aktest_layout.*
import org.jetbrains.anko.doAsync
import carrot.chat.com.R
class AKTestActivity : OldActivity() {
    private fun sendImageMessages(activity: AKTestActivity, view: View?) {
        activity.iBaseActivity.showPGDialog("running..")
        activity.doAsync {
            val amount = activity.imagesSize.text
            // An empty field falls back to 30 sends. Any other text goes through toInt, so
            // non-numeric input throws instead of sending.
            val parseInt = if (amount.isNullOrEmpty()) 30 else amount.toString().toInt()
            AppConfigManager.getInstance().setmMaxMemberCount(parseInt)
            repeat(parseInt) {
                AKCUnitTest.sendMessage(AKCUnitTest.Companion.MsgType.IMAGE, true, true)
            }
            activity.runOnUiThread { activity.iBaseActivity.dismissPGDialog() }
        }
    }

    private fun runNormalTest(activity: AKTestActivity, view: View?) {
        activity.iBaseActivity.showPGDialog("running..")
        // The result is passed back through runOnUiThread before the dialog is closed and
        // DebugActivity is started, with the text in the "text" extra.
        AKCUnitTest.test {
            activity.runOnUiThread {
                activity.iBaseActivity.dismissPGDialog()
                val intent = Intent(activity, DebugActivity::class.java)
                intent.putExtra("text", it)
                activity.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        setContentView(R.layout.activity_aktest_layout)
        val activity = this
        imagesBtn.setOnClickListener {
            sendImageMessages(activity, it)
        }
        normalBtn.setOnClickListener {
            runNormalTest(activity, it)
        }
    }

    companion object
}
