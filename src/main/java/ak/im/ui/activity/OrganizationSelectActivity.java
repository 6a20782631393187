/*
 * Browses departments one level at a time. show() reloads the shared list current from
 * EnterpriseManager for one parent id, onDepartmentClick moves down a level, and onBackPressed
 * moves up by way of the path stack. chooseDepartment ends the screen by appending the picked
 * department to the signed-in user and posting a UserEvent.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.OrganizationSelectAdapter;
import ak.im.utils.EventBusHelper;
import carrot.chat.com.R;
import event.UserEvent;

/**
 * Walks the organization tree of EnterpriseManager from the root ("0"): a department with
 * children opens them, back goes up a level. With purpose "choose_department" a department
 * without children, or one whose box is ticked, is added to userMe's departments
 * (OrganizationSelectAdapter: in its select mode for that purpose, else showing member counts).
 */
public class OrganizationSelectActivity extends SwipeBackActivity {
    /**
     * Rows on screen are the OrganizationBean children of the level shown; show() clears and
     * refills this same list that the adapter was built with.
     */
    private final ArrayList<OrganizationBean> current = new ArrayList<>();
    /**
     * Ids of the opened departments, with the root left out; the last id is the level shown. E.g.
     * opening A from the root and then B gives [A, B]; back shows A, back again shows "0", and a
     * third back leaves the screen.
     */
    private final ArrayList<String> path = new ArrayList<>();
    private OrganizationSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_recycler_activity);
        TextView title = findViewById(R.id.main_recycler_title);
        title.setText(R.string.people_departments);
        title.setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.main_recycler_empty)).setText(R.string.people_empty);
        // Mode 0 when choosing and 1 otherwise; both the click listener and the checkbox listener
        // read the OrganizationBean from the view's tag.
        adapter = new OrganizationSelectAdapter(current, this, isChoosing() ? 0 : 1);
        adapter.setmItemClickListener(v -> onDepartmentClick((OrganizationBean) v.getTag()));
        adapter.setCheckBoxListener(v -> chooseDepartment((OrganizationBean) v.getTag()));
        RecyclerView list = findViewById(R.id.main_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        show("0");
    }

    private boolean isChoosing() {
        return "choose_department".equals(getIntent().getStringExtra("purpose"));
    }

    private void show(String parentId) {
        current.clear();
        // Entries that are not OrganizationBean are dropped; a null list leaves the screen empty
        // and makes the empty text visible.
        ArrayList<Object> children = EnterpriseManager.getInstance().getOrganizationList(parentId);
        if (children != null) {
            for (Object o : children) {
                if (o instanceof OrganizationBean) {
                    current.add((OrganizationBean) o);
                }
            }
        }
        adapter.setData(current);
        adapter.notifyDataSetChanged();
        findViewById(R.id.main_recycler_empty).setVisibility(current.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onDepartmentClick(OrganizationBean bean) {
        // Children are looked up here so a leaf is found before navigating; only a non-empty list
        // pushes the id and goes down a level.
        ArrayList<Object> children = EnterpriseManager.getInstance().getOrganizationList(bean.getmId());
        if (children != null && !children.isEmpty()) {
            path.add(bean.getmId());
            show(bean.getmId());
            return;
        }
        // Outside choose mode a department without children does nothing.
        if (isChoosing()) {
            chooseDepartment(bean);
        }
    }

    private void chooseDepartment(OrganizationBean bean) {
        User me = UserManager.getInstance().getUserMe();
        // When the user has no department list yet a new one is started; the id is appended with
        // an empty second argument, and the list is set back on the user before the event goes
        // out.
        ArrayList<OrgDepBean> deps = me.getNewGroup() == null ? new ArrayList<>() : me.getNewGroup();
        deps.add(new OrgDepBean(bean.getmId(), ""));
        me.setNewGroup(deps);
        EventBusHelper.sendEvent(new UserEvent(me));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (path.isEmpty()) {
            super.onBackPressed();
            return;
        }
        path.remove(path.size() - 1);
        // After the pop the new top is the parent level; an emptied stack means the root.
        show(path.isEmpty() ? "0" : path.get(path.size() - 1));
    }
}
