/*
 * Edits the current user's labels. They are held in a JSONArray filled from userMe's label array
 * and shown row for row by an ArrayAdapter. Adding skips empty and duplicate text. A long press
 * removes the same position from both lists, so the two must stay in the same order. Save passes
 * the whole array to LabelUpdatePresenter, which reports back through handleUpdateSuccess (toast
 * and close) or handleUpdateFailed (log only).
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import app.approval.details.LabelUpdatePresenter;
import carrot.chat.com.R;
import contract.LabelUpdate;
import ui.LabelUpdateView;

/**
 * Edits the user's own labels: the list starts from the labels of userMe, a label is added from
 * the input and removed with a long press, and the confirm sends the whole list through
 * LabelUpdatePresenter.
 */
public class LabelActivity extends SwipeBackActivity implements LabelUpdateView {
    /**
     * This array is what gets sent on save. The adapter only mirrors it for display, so every
     * change must be made to both.
     */
    private final JSONArray labels = new JSONArray();
    private ArrayAdapter<String> adapter;
    private LabelUpdate presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        presenter = new LabelUpdatePresenter(this);
        User me = UserManager.getInstance().getUserMe();
        if (me != null && me.getLabelArray() != null) {
            labels.addAll(me.getLabelArray());
        }
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_labels);
        title.setOnClickListener(v -> finish());
        TextView confirm = findViewById(R.id.people_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.people_save);
        confirm.setOnClickListener(v -> presenter.updateLabel(labels));
        findViewById(R.id.people_input_bar).setVisibility(View.VISIBLE);
        final EditText input = findViewById(R.id.people_input);
        input.setHint(R.string.people_label_hint);
        Button add = findViewById(R.id.people_input_action);
        add.setText(R.string.people_add);
        add.setOnClickListener(v -> {
            String label = input.getText().toString().trim();
            // Duplicates are found with contains, so a label already in the list is not added
            // twice.
            if (!TextUtils.isEmpty(label) && !labels.contains(label)) {
                labels.add(label);
                adapter.add(label);
            }
            // The input is cleared whether or not a label was added.
            input.setText("");
        });
        // The adapter is created before any click can reach the add listener, so the listener sees
        // it set.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Object o : labels) {
            adapter.add(String.valueOf(o));
        }
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // The row position is also the array index, because both lists are filled in the same
            // order and added to together.
            labels.remove(position);
            adapter.remove(adapter.getItem(position));
            return true;
        });
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    @Override
    public void handleUpdateSuccess() {
        getIBaseActivity().showToast(R.string.people_saved);
        finish();
    }

    @Override
    public void handleUpdateFailed(Throwable e) {
        // A failure is only logged. The screen stays open with the edits still in place, so the
        // user can save again.
        Log.w("LabelActivity", "update labels failed:" + e.getMessage());
    }
}
