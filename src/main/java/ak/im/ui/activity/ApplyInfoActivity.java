/*
 * Builds a form of phone and ID number with a list of results, and sends a query only when
 * IdCardChecker.checkIDNO returns 0. onCreate only creates the checker and the presenter. initView
 * finds the inputs and creates the adapter, so it must have run before the query button or any
 * presenter callback touches them. The presenter reports back through refreshUIAfterQuerySuccess,
 * refreshUIAfterQueryFailed and showToastView.
 */
package ak.im.ui.activity;

import ak.im.module.ApplyItem;
import ak.im.ui.view.ApplyInfoAdapter;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.approval.details.ApplyInfoPresenter;
import app.approval.details.IdCardChecker;

import carrot.chat.com.R;

import java.util.ArrayList;

import ui.IdCardView;
import view.ApplyInfoView;

/**
 * Looks up the applications made with a phone number and an ID number: the ID number is checked
 * by IdCardChecker, then ApplyInfoPresenter queries the applications and the list shows them.
 */
public class ApplyInfoActivity extends SwipeBackActivity implements ApplyInfoView, IdCardView {
    private EditText phoneInput;
    private EditText idNoInput;
    private ApplyInfoAdapter adapter;
    private ApplyInfoPresenter presenter;
    private IdCardChecker idCardChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_info_layout);
        // The checker is given this activity as its IdCardView, the interface that declares
        // getIDNO.
        idCardChecker = new IdCardChecker(this);
        presenter = new ApplyInfoPresenter(this);
    }

    @Override
    public void initView() {
        phoneInput = findViewById(R.id.apply_phone);
        idNoInput = findViewById(R.id.apply_id_no);
        adapter = new ApplyInfoAdapter(this, new ArrayList<>());
        RecyclerView list = findViewById(R.id.apply_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.apply_query).setOnClickListener(v -> {
            // Any return value other than 0 sends nothing and shows nothing here. The phone number
            // goes out trimmed but unchecked, so it may be empty.
            if (idCardChecker.checkIDNO() == 0) {
                presenter.queryApplyInfo(phoneInput.getText().toString().trim(), getIDNO());
            }
        });
    }

    @Override
    public String getIDNO() {
        // Trimmed so that spaces around a typed or pasted number reach neither the checker nor the
        // query.
        return idNoInput.getText().toString().trim();
    }

    @Override
    public void showToastView(String tip) {
        getIBaseActivity().showToast(tip);
    }

    @Override
    public void refreshUIAfterQuerySuccess(ArrayList<ApplyItem> applyItems) {
        // The list shows whatever items the presenter hands over on a successful query.
        adapter.refresh(applyItems);
    }

    @Override
    public void refreshUIAfterQueryFailed() {
        // A failed query only shows the generic network error; the adapter is not touched, so
        // earlier results stay on screen.
        getIBaseActivity().showToast(R.string.net_err_op_failed);
    }
}
