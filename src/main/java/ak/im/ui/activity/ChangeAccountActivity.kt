/*
 * Account-switch screen that lists the stored accounts that have a saved password, plus one blank
 * trailing entry, in a RecyclerView through AccountListAdapter. The manager controls call the
 * adapter's setDelete. A row delete goes through showDeleteDialog, and confirming it removes the
 * account from AppConfigManager and from the shared currentAccount list. If the deleted account
 * matches the logged-in user, securityExit runs. On create, a background task also deletes
 * MediaStore file rows that point at the app backup file path.
 */
package ak.im.ui.activity

import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.view.RecyclerViewItemDecoration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.ResourceUtils

import app.adapter.AccountListAdapter

import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager

import app.AppContextHolder
import carrot.chat.com.R

import kotlinx.android.synthetic.main.activity_change_account.*
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

class ChangeAccountActivity: SlideBaseActivity(){
    var currentAccount = ArrayList<AccountInfo>()
    var accountListAdapter:AccountListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_account)
        init()
        // Deletes the external MediaStore rows whose DATA column equals the backup path. The
        // returned row count is only logged.
        doAsync {
            val filter = arrayOf(FileUtil.getNewAppVersionBkFilePath())
            var i = AppContextHolder.get().contentResolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Images.Media.DATA + "=?",filter)
            Log.i("devdelet1","numImagesRemoved is $i")
        }

    }
    fun init(){
        // Takes the first stored account and sets its head URL to the logged-in user's thumbnail.
        // Throws if the account list is empty.
        val account = AppConfigManager.getInstance().accountInfos[0]
        account.headUrl = UserManager.getInstance().userMe.headImgThumb
        currentAccount.clear()
        //keep only the accounts that saved a password
        var needRemoved = ArrayList<AccountInfo>()
        var accounts = AppConfigManager.getInstance().accountInfos
        for(a in accounts){
            Log.i("devcout",""+a)
            // An account is dropped when savePwdTag is 0 or pwd is null or empty. For example,
            // with tag 1 and pwd "" it is still removed.
            if(a.savePwdTag == 0 ||a.pwd.isNullOrEmpty()) needRemoved.add(a)
        }
        currentAccount.addAll(accounts)
        if(needRemoved.size > 0) {
            currentAccount.removeAll(needRemoved)
        }

        back.setOnClickListener {onBackClicked(this,it)  }
        manager.setOnClickListener { onManagerClicked(this,it)  }
        manager_i.setOnClickListener { onManagerIconClicked(this,it)  }

        // A blank AccountInfo is appended, so the adapter always holds one more item than the
        // saved accounts.
        var f = AccountInfo()
        currentAccount.add(f)
        accountListAdapter = AccountListAdapter(this, currentAccount)
        list.adapter = accountListAdapter
        list.setLayoutManager(LinearLayoutManager(this))
        // A 1dp divider in white_ee, inset 63dp from the left edge.
        val d = RecyclerViewItemDecoration(this, R.color.white_ee, dip(1))
        d.marginLeft = dip(63)
        list.addItemDecoration(d)

    }

    private fun onBackClicked(activity: ChangeAccountActivity, view: View?) {
        activity.finish()
    }

    private fun onManagerClicked(activity: ChangeAccountActivity, view: View?) {
        // Toggles the label between the edit and complete strings by comparing the current text
        // with the resource string. setDelete is called on every tap in either state.
        if(activity.manager.text == ResourceUtils.getString(activity.getContext(),R.string.emoticon_add_edit)){
            activity.manager.setText(ResourceUtils.getString(activity.getContext(),R.string.complete))

        }else{
            activity.manager.setText(ResourceUtils.getString(activity.getContext(),R.string.emoticon_add_edit))
        }
        activity.accountListAdapter?.setDelete()
    }
    /**
     * The icon hides itself and shows the text button, so later taps go through onManagerClicked.
     */
    private fun onManagerIconClicked(activity: ChangeAccountActivity, view: View?) {
        activity.manager_i.gone()
        activity.manager.visible()
        activity.accountListAdapter?.setDelete()
    }

    /**
     * Expects the adapter position of the row, which onDeleteConfirmed uses to index
     * currentAccount.
     */
    fun showDeleteDialog(position:Int,accountInfo:AccountInfo){
        var activity = this
        iBaseActivity.showAlertDialog(ResourceUtils.getString(context, R.string.account_delete_dialog),
                { it -> onDeleteConfirmed(accountInfo,activity,position,it) },
                { it -> onDeleteCancelled(activity,it) })
    }

    private fun onDeleteConfirmed(account:AccountInfo,activity: ChangeAccountActivity, position: Int, it: View?) {
        AppConfigManager.getInstance().deleteAccount(account)
        // After the removal, the range from position over the new size is refreshed so the
        // following rows rebind with shifted positions. For example, deleting position 1 of 4
        // refreshes from 1 with a count of 3.
        currentAccount.removeAt(position)
        accountListAdapter?.notifyItemRemoved(position)
        accountListAdapter?.notifyItemRangeChanged(position, activity.currentAccount.size)
        iBaseActivity.dismissAlertDialog()
        //if we delete the current account then exit
        if(UserManager.getInstance().userMe.name == account.unitId)
            AkeyChatUtils.securityExit(activity, iBaseActivity, ResourceUtils.getString(context, R.string.settings_exit_btn),false,null)
    }

    /**
     * Cancelling only closes the dialog and leaves the list unchanged.
     */
    private fun onDeleteCancelled(activity: ChangeAccountActivity, it: View?) {
        iBaseActivity.dismissAlertDialog()
    }
}
