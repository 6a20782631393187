/*
 * Shows the signed-in user's organization list screen. onCreate drops the title bar, sets the
 * layout and then calls init. init reads the current user from UserManager and asks
 * OrgDepartmentManger for a detail org name with group duty. Only when that text is present does
 * it attach an OrgAdapter, with its click listener, to the RecyclerView.
 */
package ak.im

import ak.im.module.User
import ak.im.modules.display_name.OrgDepartmentManger
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import adapter.OrgAdapter

class OrganizationEditPreActivity : SwipeBackActivity() {
    private var user: User? = null

    private fun init() {
        user = UserManager.getInstance().userMe
        val orgDutyStr = OrgDepartmentManger.getDetailOrgNameWithGroupDuty(user)
        // When the string is null or empty, no adapter is set, so the RecyclerView stays empty.
        if (orgDutyStr != null && orgDutyStr.isNotEmpty()) {
            val adapter = OrgAdapter(this, true)
            adapter.setOnViewClickListener(ItemClickListener())

            val rv: RecyclerView = findViewById(R.id.rv_pre_org_dep)
            rv.adapter = adapter
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization_edit_pre)
        // init looks up views with findViewById, so it must run after setContentView.
        init()


    }

    internal class ItemClickListener : OrgAdapter.OnViewClickListener {
        // delete click
        override fun deleteClick(view: View) {
            TODO("not implemented")
        }

        // item click
        override fun itemClick(view: View) {
            TODO("not implemented")
        }

    }


}
