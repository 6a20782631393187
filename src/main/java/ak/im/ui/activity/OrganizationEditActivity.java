/*
 * Lists userMe's departments (getNewGroup) as text rows and keeps the rows in step with that list:
 * refresh rebuilds the adapter from it on every resume and after each removal. The add button
 * opens the department picker through AkeyChatUtils. A long press removes the department at that
 * position from userMe's list and posts a UserEvent carrying userMe.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ak.im.module.OrgDepBean;
import ak.im.module.User;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import carrot.chat.com.R;
import event.UserEvent;

/**
 * Edits the departments of userMe (purpose "set_department"): each is shown by its organization
 * path (and duty), the confirm opens the department picker, a long press removes one.
 */
public class OrganizationEditActivity extends SwipeBackActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_departments);
        title.setOnClickListener(v -> finish());
        TextView add = findViewById(R.id.people_confirm);
        add.setVisibility(View.VISIBLE);
        add.setText(R.string.people_add);
        add.setOnClickListener(v -> AkeyChatUtils.startChooseDepartmentActivity(getIBaseActivity()));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(adapter);
        // The row position equals the index in getNewGroup, because refresh adds one row per
        // department in list order.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            User me = UserManager.getInstance().getUserMe();
            // Only the in-memory user is changed here; the UserEvent is what lets other parts of
            // the app learn of the change.
            me.getNewGroup().remove(position);
            EventBusHelper.sendEvent(new UserEvent(me));
            refresh();
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picker adds to userMe, so the list is read again on each return.
        refresh();
    }

    private void refresh() {
        adapter.clear();
        User me = UserManager.getInstance().getUserMe();
        ArrayList<OrgDepBean> deps = me == null ? null : me.getNewGroup();
        if (deps != null) {
            for (OrgDepBean dep : deps) {
                // The department id is expanded to its organization names joined with "/". For
                // example, names ["Head", "Sales"] with duty "Lead" give "Head/Sales Lead", while
                // an empty duty leaves just "Head/Sales".
                String path = TextUtils.join("/", EnterpriseManager.getInstance().getOrganizationListById(dep.getId()));
                adapter.add(TextUtils.isEmpty(dep.getDuty()) ? path : path + " " + dep.getDuty());
            }
        }
        // The empty view shows when userMe is null, when it has no department list, or when that
        // list is empty.
        findViewById(R.id.people_empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
