/*
 * Shows a list of languages headed by a system-language entry, lets the user pick one, and on save
 * stores the choice and reapplies the locale across the app. onCreate reads the saved language
 * code into currentChoose before initData builds lanDatas, and during that build chooseItem
 * records the matching row index in chosedPosition. Taps go through onItemClick, which moves the
 * selected flag and updates chosedPosition and currentChoose together. The save button persists
 * the tag and code off the main thread, then recreateActivities restarts the other open screens,
 * broadcasts a LanguageChangedEvent and closes this one.
 */
package ak.im.ui.activity

import adapter.LanListAdapter

import ak.application.AKApplication
import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.EventBusHelper
import ak.im.utils.LocaleManager
import ak.im.utils.ResourceUtils
import ak.im.utils.TimeUtils2

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Window

import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.LinearLayoutManager

import carrot.chat.com.R
import event.LanguageChangedEvent

import io.reactivex.Observable

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_change_lan.*

import observer.ResultObserver

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

/**
 * Acts as its own item-click listener for LanListAdapter, which reaches the activity through
 * getContext.
 */
class ChangeLanguageActivity : SwipeBackActivity(), LanItemClick {
    override fun getContext(): Context {
        return this
    }

    override fun onItemClick(position: Int) {
        Log.i(
            "ChangeLanguageActivity",
            "position:" + position + ",chosedPosition:" + chosedPosition + ",lan size:" + lanDatas.size
        )
        // Tapping the already selected row changes nothing, and the bounds checks skip positions
        // outside lanDatas.
        if (position != chosedPosition) {
            if (position < lanDatas.size) {
                val data: LanItemData = lanDatas[position]
                data.status = true
                // Only the old and new rows are cleared and set, and only those two items are
                // redrawn.
                if (chosedPosition < lanDatas.size) {
                    lanDatas[chosedPosition].status = false
                    lanListAdapter?.notifyItemChanged(chosedPosition)
                }
                lanListAdapter?.notifyItemChanged(position)
                // chosedPosition is the list index that save uses to read the tag, while
                // currentChoose is the language code that gets persisted, so both must change
                // together.
                chosedPosition = position
                currentChoose = data.code
            }
        }
    }

    /**
     * Stays 0, the system row, when no code matches the saved choice, though that row's status is
     * then false.
     */
    var chosedPosition = 0
    var currentChoose = 0
    val lanDatas = ArrayList<LanItemData>()
    var lanListAdapter: LanListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before setContentView, so these calls come ahead
        // of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_lan)
        root_layout.setBackgroundResource(R.color.white)
        doNotRefreshTitle = true
        back.setOnClickListener { finish() }
        // This must run before initData, because chooseItem compares each row's code against it.
        currentChoose = AppConfigManager.getInstance().getChooseLan()
        initData()
        Log.i("ChangeLanguageActivity", "vi:" + Locale("vi").toLanguageTag())
    }

    private fun initData() {
        // Row 0 uses code 0, and its tag is the device's first system locale, for example "en-US".
        lanDatas.add(
            LanItemData(
                0, ResourceUtils.getString(this, R.string.multilingual_sys),
                "", chooseItem(0, 0),
                ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                    .get(0)!!.toLanguageTag()
            )
        )
        val lanMap = AkeyChatUtils.getIntegerStringHashMap()!!
        // Numbering starts at 1 because row 0 is the system entry, so the first map key becomes
        // row 1, the second becomes row 2, and so on in map iteration order.
        var index = 1
        for (lanKey in lanMap.keys) {
            Log.i("ChangeLanguageActivity", "index:" + (index - 1) + ",key is" + lanKey)
            val lanTag = lanMap[lanKey]!!
            lanDatas.add(
                LanItemData(
                    lanKey, AKTools.getLanCurrentName(this, lanKey, lanTag),
                    AKTools.getChoseLanName(this, lanKey), chooseItem(lanKey, index),
                    lanTag
                )
            )
            index++
        }
        val adapter = LanListAdapter(this, lanDatas)
        lanListAdapter = adapter
        lan_list.adapter = adapter
        lan_list.layoutManager = LinearLayoutManager(this)
        val itemDecoration =
            RecyclerViewItemDecoration(
                this,
                R.color.white_ee,
                dip(1)
            )
        lan_list.addItemDecoration(itemDecoration)
        lan_save.setOnClickListener {
            iBaseActivity.showPGDialog(ResourceUtils.getString(this, R.string.waiting))
            // The progress dialog shown above stays up until the timer in recreateActivities
            // dismisses it.
            doAsync {
                // The tag is read by chosedPosition, so it always comes from the row highlighted
                // when save was pressed.
                val tag = lanDatas[chosedPosition].tag
                Log.i(
                    "ChangeLanguageActivity",
                    "tag:" + tag + ",chose:" + chosedPosition
                )
                AppConfigManager.getInstance().saveLanTag(tag)
                AppConfigManager.getInstance()
                    .setChooseLan(currentChoose)
                val languageIs = LocaleManager.getInstance(context)
                languageIs.setCurrentLanguage(tag)
                FileUtil.changeLan()
                AKApplication.languageHelper.init(
                    languageIs.getCurrentLocale()
                )
                // Recreating activities has to happen on the main thread, so the work is handed
                // back from the background block.
                runOnUiThread {
                    recreateActivities(this@ChangeLanguageActivity)
                }
            }
        }
    }

    // Marks the item whose code matches the saved choice as the selected position.
    private fun chooseItem(k: Int, index: Int): Boolean {
        if (currentChoose == k) {
            chosedPosition = index
            return true
        }
        return false
    }

    companion object {

        // Recreates every other open activity so the new language applies, then closes this screen after one second.
        private fun recreateActivities(activity: ChangeLanguageActivity) {
            TimeUtils2.clearLocal()
            for (activityWeakReference in AKApplication.getActivityList()) {
                // This screen is left out so it can keep the dialog visible and finish itself
                // afterwards.
                if (activityWeakReference.get() !is ChangeLanguageActivity) {
                    activityWeakReference.get()?.recreate()
                }
            }
            Observable.timer(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<Long>() {
                    // The dialog is dismissed before the event is sent, and finish comes last, all
                    // on the main thread.
                    override fun onNext(t: Long) {
                        activity.iBaseActivity.dismissPGDialog()
                        EventBusHelper.sendEvent(LanguageChangedEvent())
                        activity.finish()
                    }
                })
        }
    }
}
