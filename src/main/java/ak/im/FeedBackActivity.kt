/*
 * Feedback screen whose send button also works as a hidden debug console: input that matches one
 * of several prefixes or exact strings changes test servers, nodes, configuration or blacklists
 * and is not sent. The checks run in a fixed order, and the first match ends the click. Any other
 * input, including empty input, shows a progress dialog and uploads the log file on a background
 * thread. The activity then waits for UrlHolder or EmptyMarkerL events on the main thread. A
 * non-empty URL leads to submitFeedback, and the other outcomes close the dialog with a toast.
 * Event registration is tied to onCreate and onDestroy.
 */
package ak.im

import ak.db.KeyValueStorage
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverNode
import ak.im.module.AKTextLengthInputFilter
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.NewChooseEnterpriseActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.EventBusHelper
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.ResourceUtils

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Window
import android.widget.TextView

import carrot.chat.com.R
import app.event.EmptyMarkerL
import app.event.UrlHolder
import app.net.FeedbackSubmitter
import app.net.FileDownloader

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import observer.ResultObserver
import com.jakewharton.rxbinding2.view.clicks

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_feed_back.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FeedBackActivity : SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        // The same limit of 200 is passed to the filter and formatted into its message string.
        findViewById<TextView>(R.id.contentInput).filters = arrayOf<InputFilter>(AKTextLengthInputFilter(200, ResourceUtils.getString(context, R.string.code_login_11, 200)))
        // Registration enables the @Subscribe handlers below, and onDestroy undoes it.
        EventBusHelper.register(this)
        back.setOnClickListener { finish() }
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap does not start two uploads.
        btn.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .`as`(bindAutoDispose()).subscribe {
                    // Debug commands may be typed into the feedback box; anything else is sent as feedback
                    if (!contentInput.text.isNullOrEmpty()) {
                        // The cancel form also starts with "m5m#debug#", so it has to be tested
                        // inside this branch; otherwise it would be stored as a URL.
                        if (contentInput.text.toString().startsWith("m5m#debug#")) {
                            if (contentInput.text.toString().startsWith("m5m#debug#cancel")) {
                                AppConfigManager.getInstance().setM5MBase("m5m.example")
                                iBaseActivity.showToast("取消成功")
                            } else {
                                // The text after the prefix becomes the base, e.g.
                                // "m5m#debug#host.test" gives "host.test", and an input of just
                                // the prefix sets an empty base.
                                val url = contentInput.text.toString().substring("m5m#debug#".length)
                                Log.d("lkxc", "m5 url is $url")
                                AppConfigManager.getInstance().setM5MBase(url)
                                iBaseActivity.showToast("设置测试M5M成功")
                            }
                            // This returns from the lambda for this click only, which skips the
                            // log upload at the end.
                            return@subscribe
                        } else if (contentInput.text.toString().indexOf("osscenter:") == 0) {
                            val url = contentInput.text.toString().substring("osscenter:".length)
                            AppConfigManager.getInstance().setOssCenterHost(url)
                            if ("cancel" == url) {
                                iBaseActivity.showToast("取消测试运维中心")
                            } else {
                                iBaseActivity.showToast(ResourceUtils.getString(context, R.string.set_test_oss_center_success))
                            }
                            return@subscribe
                        } else if (handleDebugCommand(contentInput.text.toString())) {
                            return@subscribe
                        } else if ("#serverdebug#" == contentInput.text.toString()) {
                            startActivity(Intent(this, NewChooseEnterpriseActivity::class.java))
                            finish()
                            return@subscribe
                        } else if ("#blacklist#" == contentInput.text.toString()) {
                            val sb = StringBuffer()
                            sb.append("黑名单*-\n")
                            // Each blacklist entry goes on its own line between the "*-" and "-*"
                            // markers, followed by the pending report list.
                            AppConfigManager.getInstance().blacklist.forEach { sb.append(it + "\n") }
                            sb.append("-*\n")
                            Log.i("blacklist", "blacklist is $sb")
                            sb.append("异常上报*-\n")
                            val needUploadBlack = AppConfigManager.getInstance().needUploadBlacklist.toJSONString()
                            if (needUploadBlack.isNotEmpty())
                                sb.append(needUploadBlack)
                            sb.append("\n-*")
                            // DebugActivity receives the assembled text as its "text" extra.
                            startActivity(Intent(this, DebugActivity::class.java).putExtra("text", sb.toString()))
                            return@subscribe
                        } else if ("blacklist#debug#cancel" == contentInput.text.toString()) {
                            // Clearing and then saving empties the persisted local blacklist as
                            // well as the in-memory one.
                            contentInput.setText("")
                            AppConfigManager.getInstance().blacklist.clear()
                            AppConfigManager.getInstance().saveBlackList()
                            iBaseActivity.showToast("已删除本地黑名单，使用内置黑名单")
                            return@subscribe
                        } else if ("#destroylist#" == contentInput.text.toString()) {
                            // At most the first 10 characters are kept, e.g. a 25-character JSON
                            // string is stored as its first 10, before the in-memory pending list
                            // is cleared.
                            var needUploadBlack = AppConfigManager.getInstance().needUploadBlacklist.toJSONString()
                            if (needUploadBlack.length > 10) {
                                needUploadBlack = needUploadBlack.substring(0, 10)
                            }
                            AppConfigManager.getInstance().mmkv.putString("black_list_report", needUploadBlack)
                            AppConfigManager.getInstance().needUploadBlacklist.clear()
                            return@subscribe
                        }
                    }
                    // This is reached when the input is empty or matched no command, because the
                    // guard above only gates the command checks.
                    Log.d("FeedBackActivity", "check content")
                    // The dialog stays up until one of the event handlers dismisses it.
                    iBaseActivity.showPGDialog(ResourceUtils.getString(context, R.string.waiting))
                    // The upload runs off the main thread, and failures are only logged here, so
                    // closing the dialog is left to the event handlers.
                    doAsync {
                        try {
                            FileUtil.uploadLogFile("beep_manual")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("FeedBackActivity", "upload failed is ${e.message}")
                        }
                    }

                }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    // Handles the test node, test config and certificate debug commands; returns true if the input was one of them
    private fun handleDebugCommand(command: String): Boolean {
        // Every branch of this prefix returns true right away, before the asynchronous download
        // and parsing finish.
        if (command.startsWith("nodes#debug#")) {
            iBaseActivity.showPGDialog(ResourceUtils.getString(context, R.string.waiting))
            val nodeUrl = command.replace("nodes#debug#", "")
            // Cancelling clears the node cache and drops the test flag, with no download.
            if ("cancel" == nodeUrl) {
                AKCDiscoverNode.clearNodesCache()
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showAlertDialog("已退出测试节点") { dismissAlertOnClick() }
                AppConfigManager.getInstance().isTestId = false
            } else {
                // The node list is downloaded into the fixed test-node file, and onNext parses it
                // from there.
                val storageFile = File(FileUtil.getTestNodeFilePath())
                FileDownloader(nodeUrl, DownloadListener()).startDownloadFile(storageFile, object : ResultObserver<Any>() {
                    override fun onNext(p0: Any) {
                        var msg = ""
                        if (storageFile.exists()) {
                            // Reading and saving the nodes run in the background, and uiThread
                            // switches back to the main thread for the dialogs.
                            doAsync {
                                try {
                                    val json = FileUtil.readFile(storageFile)
                                    // TypeToken carries the generic List element type, which Gson
                                    // needs to build AKCDiscoverNode objects.
                                    val type = object : TypeToken<List<AKCDiscoverNode>>() {}.type
                                    val nodes = Gson().fromJson<List<AKCDiscoverNode>>(json, type)
                                    // An empty list is turned into an exception, so it shares the
                                    // catch branch's message.
                                    if (nodes.isNotEmpty()) {
                                        nodes.forEach { it.save() }
                                        AKCDiscoverNode.clearNodesCache()
                                        // The cached nodes are cleared, and the new ids are stored
                                        // as a JSON array, e.g. two nodes give a two-element
                                        // array.
                                        KeyValueStorage.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, Gson().toJson(nodes.map { it.id }))
                                        msg = "已使用测试节点"
                                        AppConfigManager.getInstance().isTestId = true
                                    } else {
                                        throw Exception()
                                    }
                                } catch (e: Exception) {
                                    // Any read, parse or save failure gives the same message as
                                    // the empty list.
                                    msg = "请检查配置文件链接是否正确"
                                }
                                uiThread {
                                    iBaseActivity.dismissPGDialog()
                                    iBaseActivity.showAlertDialog(msg) { dismissAlertOnClick() }
                                }
                            }
                        }
                    }

                    // A failed download closes the progress dialog opened for this command.
                    override fun onError(p0: Throwable) {
                        iBaseActivity.dismissPGDialog()
                        iBaseActivity.showAlertDialog("请检查配置文件链接是否正确") { dismissAlertOnClick() }
                    }
                })
            }
            return true
        } else if (command.startsWith("config#debug#")) {
            // Only the last "#" segment is checked: "config#debug#cancel" disables, while anything
            // else, even "config#debug#" whose last segment is empty, enables.
            if (command.split("#").last() == "cancel") {
                // The setting changes only when the alert's click action runs.
                iBaseActivity.showAlertDialog("已取消使用测试配置") { disableConfigDebug() }
            } else {
                iBaseActivity.showAlertDialog("已使用测试配置") { enableConfigDebug() }
            }
            return true
        } else if ("#certdebug#" == command) {
            val intent = Intent(iBaseActivity.context, DebugActivity::class.java)
            intent.putExtra("text", AkeyChatX509PrivateCA.localCertInfo())
            iBaseActivity.context.startActivity(intent)
            return true
        }
        // false tells the caller to go on with its remaining checks.
        return false
    }


    private fun dismissAlertOnClick() {
        iBaseActivity.dismissAlertDialog()
    }

    /**
     * The two config toggles differ only in the boolean stored under "configdebug"; each dismisses
     * the alert, stores the flag, then calls initConfig.
     */
    private fun disableConfigDebug() {
        iBaseActivity.dismissAlertDialog()
        val kv = KeyValueStorage.KV()
        kv.putBoolean("configdebug", false)
        AKCAppConfiguration.initConfig()
    }

    private fun enableConfigDebug() {
        iBaseActivity.dismissAlertDialog()
        val kv = KeyValueStorage.KV()
        kv.putBoolean("configdebug", true)
        AKCAppConfiguration.initConfig()
    }

    // Sends the typed content together with the address of the uploaded log file
    private fun submitFeedback(url: String) {
        val feedbackSubmitter = FeedbackSubmitter(this)
        val logUrl = "http://logs.example/$url"
        // Empty input is sent as an empty string next to the log URL.
        feedbackSubmitter.queryApplyInfo(if (contentInput.text.toString().isNullOrEmpty()) "" else contentInput.text.toString(), logUrl)
    }

    /**
     * An empty URL counts as a finished submission: it shows the success toast and closes the
     * screen without calling submitFeedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UrlHolder) {
        if (event.url.isEmpty()) {
            Log.d("FeedBackActivity", "empty")
            iBaseActivity.dismissPGDialog()
            iBaseActivity.showToast(ResourceUtils.getString(context, R.string.submit_success))
            finish()
        } else {
            Log.d("FeedBackActivity", "success")
            // If submitFeedback throws, only the progress dialog is closed, with no toast.
            kotlin.runCatching {
                submitFeedback(event.url)
            }.onFailure { iBaseActivity.dismissPGDialog() }
        }
    }

    /**
     * The failure event closes the dialog but keeps the screen and its text, so the user can send
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EmptyMarkerL) {
        Log.d("FeedBackActivity", "failed")
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(ResourceUtils.getString(context, R.string.submit_failed))
    }

    /**
     * Empties the input box and shows describe as a toast.
     */
    fun clear(describe: String) {
        contentInput.text.clear()
        iBaseActivity.showToast(describe)

    }

}
