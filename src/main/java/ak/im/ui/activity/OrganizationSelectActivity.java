package ak.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusHelper;
import carrot.chat.com.R;
import event.UserEvent;

/**
 * Walks the organization tree of EnterpriseManager from the root ("0"): a department with
 * children opens them, back goes up a level. With purpose "choose_department" a department
 * without children is added to userMe's departments.
 */
public class OrganizationSelectActivity extends SwipeBackActivity {
    private final List<OrganizationBean> current = new ArrayList<>();
    private final ArrayList<String> path = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_departments);
        title.setOnClickListener(v -> onBackPressed());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onDepartmentClick(current.get(position)));
        show("0");
    }

    private void show(String parentId) {
        current.clear();
        adapter.clear();
        ArrayList<Object> children = EnterpriseManager.getInstance().getOrganizationList(parentId);
        if (children != null) {
            for (Object o : children) {
                if (o instanceof OrganizationBean) {
                    current.add((OrganizationBean) o);
                    adapter.add(((OrganizationBean) o).getDisplayName());
                }
            }
        }
        findViewById(R.id.people_empty).setVisibility(current.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onDepartmentClick(OrganizationBean bean) {
        ArrayList<Object> children = EnterpriseManager.getInstance().getOrganizationList(bean.getmId());
        if (children != null && !children.isEmpty()) {
            path.add(bean.getmId());
            show(bean.getmId());
            return;
        }
        if ("choose_department".equals(getIntent().getStringExtra("purpose"))) {
            User me = UserManager.getInstance().getUserMe();
            ArrayList<OrgDepBean> deps = me.getNewGroup() == null ? new ArrayList<>() : me.getNewGroup();
            deps.add(new OrgDepBean(bean.getmId(), ""));
            me.setNewGroup(deps);
            EventBusHelper.sendEvent(new UserEvent(me));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (path.isEmpty()) {
            super.onBackPressed();
            return;
        }
        path.remove(path.size() - 1);
        show(path.isEmpty() ? "0" : path.get(path.size() - 1));
    }
}
