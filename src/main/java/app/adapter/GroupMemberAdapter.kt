/*
 * Shows the members of one group in NewGroupMemberListActivity using a single row layout. Each
 * bind reads the current Group to set the member's display name, the muted icon, the owner or
 * manager badge, the role identification badge and the avatar. The more button always hands the
 * member to the activity's showMore. When the user has joined the group, tapping a row opens
 * either the own profile or the member's info screen. Strangers are first queried in the
 * background and cached in memory before that screen opens.
 */
package app.adapter

import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.NewGroupMemberListActivity
import ak.im.ui.activity.NewUserInfoActivity
import ak.im.ui.activity.ProfileActivity
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import display.UserDisplayUtils
import ui.ViewVisibilityUtils

class GroupMemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

   private  val mContext :NewGroupMemberListActivity

    private val mList : ArrayList<GroupUser>

    private val mGroup : Group

    /**
     * Gates both the muted icon and the row tap; when false, rows show neither.
     */
    private val isJoinGroup : Boolean




    companion object {}

    /**
     * Keeps the given list and group objects themselves, so later changes to them show up on the
     * next bind.
     */
    constructor(mContext: NewGroupMemberListActivity,
                mList:ArrayList<GroupUser>,
                mGroup : Group,
                isJoin : Boolean){
        this.mContext = mContext
        this.mList = mList
        this.mGroup = mGroup
        isJoinGroup = isJoin
    }

    override fun getItemCount(): Int {

        return mList.size
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mList[position]
        val holder1 = holder as MemberViewHolder
        val user = data.getUser()
        holder1.nameV.let {
            it.text = UserDisplayUtils.getUserDisplayNameWithGroupProhibit(data,mGroup)
        }
        // A member counts as muted when its name appears in the group's banSpeakMembers.
        val ban = mGroup.banSpeakMembers
        holder1.banV.let {
            if (ban.contains(data.name))
                it.visibility = View.VISIBLE
            else
                it.visibility = View.GONE
        }
        // Outside the group the muted icon is hidden even for muted members.
        if (!isJoinGroup) {
            ViewVisibilityUtils.gone(holder1.banV)
        }
        // Owner is tested first because isOwnerOrManager is also true for the owner, who would
        // otherwise get the manager badge; an owner's jid shows ownerV and hides managerV.
        if (mGroup.isOwner(data.jid)) {
            ViewVisibilityUtils.visible(holder1.ownerV)
            ViewVisibilityUtils.gone(holder1.managerV)
        } else if (mGroup.isOwnerOrManager(data.jid)) {
            ViewVisibilityUtils.visible(holder1.managerV)
            ViewVisibilityUtils.gone(holder1.ownerV)
        } else {
            ViewVisibilityUtils.gone(holder1.managerV)
            ViewVisibilityUtils.gone(holder1.ownerV)
        }
        // The badge stays INVISIBLE, keeping its space, when the user has no role id, the role
        // lookup returns null, or identification is off for that role. It is shown only for a
        // found role with identification on, with an empty label if head_shot_name is empty.
        if (!TextUtils.isEmpty(user.user_role_id)){
            val role = RoleManager.getInstance().getRoleByIdFromDam(user.user_role_id)
            if (role == null) {
                holder1.identification_img.visibility = View.INVISIBLE
                holder1.identification_txt.visibility = View.INVISIBLE
            }
            role?.let {
                if (RoleManager.getInstance().isOpenIdentification(it)) {
                    GlideImageManager.getInstance().displayUserIdentification(it, holder1.identification_img)
                    val text = if (TextUtils.isEmpty(it.head_shot_name)) "" else it.head_shot_name
                    holder1.identification_txt.text = text
                    ViewVisibilityUtils.visible(holder1.identification_txt)
                    ViewVisibilityUtils.visible(holder1.identification_img)
                } else {
                    holder1.identification_img.visibility = View.INVISIBLE
                    holder1.identification_txt.visibility = View.INVISIBLE
                }
            }
        } else{
            holder1.identification_img.visibility = View.INVISIBLE
            holder1.identification_txt.visibility = View.INVISIBLE
        }
        GlideImageManager.getInstance().displayUserAvatar(user, holder1.headV)
        // Set on every row regardless of membership, unlike the row tap below.
        holder1.moreV.setOnClickListener {_->
            mContext.showMore(data)
        }
        // Rows get a tap listener only when joined; the flag is fixed for the adapter, so recycled
        // rows never need a reset.
        if(isJoinGroup) {
            holder1.item.setOnClickListener {
                val intent = Intent()
                // When the group forbids viewing member info, taps from anyone but the owner or a
                // manager are logged and ignored.
                if (mGroup.isForbiddenCheckMemInfo && !mGroup.isOwnerOrManager(AppConfigManager.getInstance().username)) {

                    Log.w("MemberListAdapter", "forbidden check member info and you is not owner or manager")
                    return@setOnClickListener
                }
                val me = UserManager.getInstance().userMe
                // Tapping oneself opens ProfileActivity; everyone else opens NewUserInfoActivity
                // keyed by jid.
                if (me != null && me.jid == user.jid) {
                    intent.setClass(mContext, ProfileActivity::class.java)
                } else {
                    intent.putExtra("aim_user", user.jid)
                    intent.setClass(mContext, NewUserInfoActivity::class.java)
                    if (!UserManager.getInstance().contactersContainsKey(user.name)) {
                        // Strangers are loaded into memory before their profile is opened
                        val jids = ArrayList<String>()
                        jids.add(user.name)
                        // Only the stranger path adds the group name extra and shows a wait
                        // dialog. The query runs on the IO scheduler, delivers on the main thread
                        // and is tied to the activity's lifecycle through autoDispose.
                        intent.putExtra("group_name_key", mGroup.name)
                        mContext.iBaseActivity.showPGDialog(R.string.please_wait)
                        UserManager.getInstance().queryStrangerUser(jids)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).`as`(mContext.bindAutoDispose())
                            .subscribe(
                                { users ->
                                    mContext.iBaseActivity.dismissPGDialog()
                                    // One name was queried, so the first returned user is cached
                                    // before opening the info screen.
                                    UserManager.getInstance().addOneStrangerIntoRam(users[0])
                                    mContext.startActivity(intent)
                                }) {
                                // On failure the dialog is dismissed and the info screen still
                                // opens, just without the cached stranger.
                                mContext.iBaseActivity.dismissPGDialog()
                                mContext.startActivity(intent)
                            }
                        // Returning here keeps the stranger path from also reaching the immediate
                        // start below, which would open the screen twice.
                        return@setOnClickListener
                    } else {
                        Log.d("MemberListAdapter", "contact list user jid:" + user.jid)
                    }
                }
                // Reached by the own-profile case and by contacts, which open without a query.
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Every row uses member_list_item whatever viewType is passed, matching the single type below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.member_list_item, parent, false)

        return MemberViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }



    /**
     * Caches the row's child views once per holder; the owner and manager badges are TextViews
     * despite their ids.
     */
    inner class MemberViewHolder(view : View) : RecyclerView.ViewHolder(view){

        val headV : ImageView = view.findViewById(R.id.head)

        val nameV : TextView = view.findViewById(R.id.name_txt)

        val ownerV : TextView  = view.findViewById(R.id.owner_img)

        val managerV : TextView  = view.findViewById(R.id.manager_img)

        val item  :View= view.findViewById(R.id.item)

        val banV : ImageView = view.findViewById(R.id.ban_img)

        val moreV : ImageView = view.findViewById(R.id.more_btn)
        val identification_txt :TextView = view.findViewById(R.id.identification_txt)

        val identification_img : ImageView = view.findViewById(R.id.identification_icon)


    }

}
