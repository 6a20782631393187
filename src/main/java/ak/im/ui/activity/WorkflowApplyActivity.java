/*
 * onCreate looks up the workflow by the purpose extra and closes if none is found. It then builds
 * one EditText per input or text-area field, in the fields' order, followed by a parallel
 * checkbox. submit walks the inputs in that same order and stops at the first empty required
 * field. Otherwise it sends the form and the approval mode through WorkflowManager off the main
 * thread, showing a progress dialog until the answer comes back.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Applies for a workflow (approval) whose definition id comes as purpose: one input per text
 * field of the definition (required ones must be filled), an optional parallel approval, and the
 * submit creates the workflow through WorkflowManager with the form as a JSON object keyed by
 * field id.
 */
public class WorkflowApplyActivity extends SwipeBackActivity {
    private static final String TAG = "WorkflowApplyActivity";
    /**
     * Insertion order keeps the inputs, the validation and the JSON keys in the order of the
     * workflow's fields.
     */
    private final Map<BaseField, EditText> inputs = new LinkedHashMap<>();
    private BaseWorkflow workflow;
    private CheckBox parallel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_input_layout);
        // A missing purpose becomes the string "null" through String.valueOf, so the lookup fails
        // and the screen closes.
        workflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(String.valueOf(getIntent().getStringExtra("purpose")));
        if (workflow == null) {
            Log.w(TAG, "workflow not found:" + getIntent().getStringExtra("purpose"));
            getIBaseActivity().showToast(R.string.people_not_found);
            finish();
            return;
        }
        TextView title = findViewById(R.id.people_title);
        title.setText(workflow.getName());
        title.setOnClickListener(v -> finish());
        // The layout's single input is hidden; the generated inputs take its place in the
        // container.
        findViewById(R.id.people_input).setVisibility(android.view.View.GONE);
        LinearLayout container = findViewById(R.id.people_container);
        if (workflow.getFields() != null) {
            for (BaseField field : workflow.getFields().values()) {
                // Fields of other types get no input and are absent from the submitted data.
                if (!BaseField.TYPE_INPUT.equals(field.getType()) && !BaseField.TYPE_TEXT_AREA.equals(field.getType())) {
                    continue;
                }
                EditText input = new EditText(this);
                // Required fields are marked by a trailing " *" on the hint.
                input.setHint(field.isRequired() ? field.getName() + " *" : field.getName());
                // Input fields are single-line; text areas may span several lines.
                input.setSingleLine(BaseField.TYPE_INPUT.equals(field.getType()));
                container.addView(input);
                inputs.put(field, input);
            }
        }
        parallel = new CheckBox(this);
        parallel.setText(R.string.people_parallel_approval);
        container.addView(parallel);
        TextView submit = findViewById(R.id.people_primary);
        submit.setText(R.string.people_submit);
        submit.setOnClickListener(v -> submit());
    }

    private void submit() {
        JSONObject data = new JSONObject();
        for (Map.Entry<BaseField, EditText> e : inputs.entrySet()) {
            String value = e.getValue().getText().toString().trim();
            // Values are trimmed first, so spaces alone count as empty; optional empty fields are
            // still sent as "".
            if (TextUtils.isEmpty(value) && e.getKey().isRequired()) {
                ((TextView) findViewById(R.id.people_error)).setText(getString(R.string.people_field_required, e.getKey().getName()));
                return;
            }
            data.put(e.getKey().getId(), value);
        }
        getIBaseActivity().showPGDialog(R.string.people_submitting);
        // The approval mode is "parallel" when checked, otherwise an empty string.
        WorkflowManager.Companion.getInstance().createWorkflow(workflow.getId(), data.toJSONString(), parallel.isChecked() ? "parallel" : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    getIBaseActivity().dismissPGDialog();
                    // Only return code 0 counts as success; any other code shows the server's
                    // description and the screen stays open for another try.
                    if (result.getReturnCode() == 0) {
                        getIBaseActivity().showToast(R.string.people_submitted);
                        finish();
                    } else {
                        ((TextView) findViewById(R.id.people_error)).setText(result.getDescription());
                    }
                }, e -> {
                    // The dialog is dismissed on both paths, so a failure never leaves it showing.
                    getIBaseActivity().dismissPGDialog();
                    AkeyChatUtils.logException(e);
                    ((TextView) findViewById(R.id.people_error)).setText(e.getMessage());
                });
    }
}
