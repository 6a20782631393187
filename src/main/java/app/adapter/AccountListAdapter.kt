/*
 * Backs the account-switching list in ChangeAccountActivity with two row kinds: account rows, and
 * a final row whose entry has no unit id and offers adding an account. A delete-mode flag decides
 * what tapping an account row does at bind time. In delete mode the tap asks the activity to show
 * a delete dialog; otherwise the tap stores the chosen account in AppConfigManager and restarts
 * through AkeyChatUtils.handleRestartProgress. The list is the caller's own ArrayList, and
 * setDelete() rewrites it in place before forcing a full rebind.
 */
package app.adapter

import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.ChangeAccountActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import brand.BrandConfig
import ui.ViewVisibilityUtils

class AccountListAdapter(private val mContext: ChangeAccountActivity, private val list: ArrayList<AccountInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only read during binding, so changing it through setDelete(Boolean) alone leaves visible
     * rows unchanged until the caller notifies the adapter.
     */
    private var delete: Boolean = false // 是否编辑删除模式

    fun setDelete(delete: Boolean) {
        this.delete = delete
    }

    fun isDelete(): Boolean {
        return delete
    }

    /**
     * onBindViewHolder calls this again to choose its branch, so the type must match the holder
     * that onCreateViewHolder built for the same position.
     */
    override fun getItemViewType(position: Int): Int {

        // Entries without a unit id are the trailing add-account item
        return if (list[position].unitId.isNullOrEmpty()) 0 else 1
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Type 1 gets the account layout; any other type falls through to the add-account layout.
        return if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.account_list_layout, parent, false)
            AccountViewHolder(view)
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.account_list_end_layout, parent, false)
            AddAccountViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The signed-in user is fetched once per bind and compared by name with each row's unitId
        // to find the current account.
        val me = UserManager.getInstance().userMe
        val accountInfo = list[position]
        when (getItemViewType(position)) {
            1 -> {
                val accountViewHolder = holder as AccountViewHolder
                Log.d("lwxd", accountInfo.toString())
                accountViewHolder.topNameView.text = accountInfo.uName
                // Phone-flagged accounts are formatted from the country name, code and region;
                // other accounts show the phone field unchanged.
                accountViewHolder.nameView.text = if (accountInfo.isUserPhone) AkeyChatUtils.newShowPhone(accountInfo.phone,
                    listOf(accountInfo.countryName, accountInfo.countryCode, accountInfo.countryRegion)) else accountInfo.phone
                accountViewHolder.entNameView.text = accountInfo.ent.enterpriseId
                GlideImageManager.getInstance().displayAccountAvatar(accountInfo.headUrl, accountViewHolder.head)


                if (delete) {
                    ViewVisibilityUtils.visible(accountViewHolder.deleteView)
                    // The choose mark is hidden in delete mode, so the current account is not
                    // singled out while deleting.
                    accountViewHolder.item.setOnClickListener { mContext.showDeleteDialog(position, list[position]) }
                    ViewVisibilityUtils.gone(accountViewHolder.chooseView)
                } else {
                    ViewVisibilityUtils.gone(accountViewHolder.deleteView)
                    //选择账号的时候不是当前账号 切换账号
                    if (me.name == accountInfo.unitId) {
                        ViewVisibilityUtils.visible(accountViewHolder.chooseView)
                    } else {
                        ViewVisibilityUtils.gone(accountViewHolder.chooseView)
                    }

                    accountViewHolder.item.setOnClickListener(View.OnClickListener {
                        // Tapping the account already in use does nothing, so the app does not
                        // restart into the same account.
                        if (accountInfo.unitId == me.name) {
                            return@OnClickListener
                        }

                        // 注销操作
                        AppConfigManager.getInstance().password = ("")
                        AppConfigManager.getInstance().setChosenAccount(accountInfo.unitId)
                        AkeyChatUtils.handleRestartProgress(mContext, mContext.iBaseActivity,
                                ResourceUtils.getString(mContext, R.string.settings_change_account), false, accountInfo)
                    })
                }
                // For this brand flavor the enterprise block is made INVISIBLE rather than GONE,
                // so it still takes up its space in the row.
                if (BrandConfig.isFlavor("ansimixin")) {
                    accountViewHolder.layout.visibility = View.INVISIBLE
                }
                accountViewHolder.img.setImageResource(R.drawable.change_account_icon)
            }

            0 -> {
                val addAccountViewHolder = holder as AddAccountViewHolder
                // Unlike switching, this tap leaves the saved account settings alone and passes a
                // null account with the exit text to the restart helper.
                addAccountViewHolder.item.setOnClickListener {
                    //登出 （重新认证）
                    AkeyChatUtils.handleRestartProgress(mContext, mContext.iBaseActivity,
                            ResourceUtils.getString(mContext, R.string.settings_exit_btn), false, null)
                }
            }
        }
    }

    /**
     * Flips the mode and refills the list with its own contents, then calls notifyDataSetChanged
     * so every row rebinds. For example, going from false to true shows the delete icons and swaps
     * in the delete-dialog click listeners.
     */
    fun setDelete() {
        delete = !delete
        // 刷新列表的操作
        val newList = ArrayList<AccountInfo>()
        newList.addAll(list)
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's child views once per holder so binding does not repeat findViewById.
     */
    inner class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val deleteView: ImageView = view.findViewById(R.id.delete)

        val chooseView: ImageView = view.findViewById(R.id.choose)

        val topNameView: TextView = view.findViewById(R.id.top)

        val nameView: TextView = view.findViewById(R.id.name)

        val entNameView: TextView = view.findViewById(R.id.ent_name)

        val item: View = view.findViewById(R.id.item)

        val head: ImageView = view.findViewById(R.id.head)

        val layout: LinearLayout = view.findViewById(R.id.enterprise_layout)

        val img: ImageView = view.findViewById(R.id.img_account)
    }

    inner class AddAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val item: View = view.findViewById(R.id.new_account)

    }

}
