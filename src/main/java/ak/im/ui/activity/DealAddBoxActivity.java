/*
 * Parses a ServerInfo from the JSON extra and finishes at once if nothing was given. It fills the
 * description and the two permission checkboxes, then chooses the labels and actions of the
 * positive and negative buttons from the status. Each action builds a BoxApi call with the access
 * token and the server id, and hands it to run. run shows a progress dialog, posts
 * ServerListChangedEvent when the return code is 0, and closes the screen. The checkboxes are read
 * when a button is tapped, not at creation.
 */
package ak.im.ui.activity;

import ak.im.module.ServerInfo;
import ak.im.module.ServerInfoReturn;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.event.ServerListChangedEvent;
import app.net.BoxApi;

import carrot.chat.com.R;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import observer.ResultObserver;

/**
 * Handles one server connection (box interconnection) given as ServerInfo JSON under
 * "server_info", by its status (OtherBoxAdapter's status strings): "request" and "reject" apply
 * (again) with a description and the two add-friend permissions, "applying" cancels my request,
 * "pending" accepts or refuses the other server's request, "done" changes the permissions or
 * disconnects; without a server id, apply sends the one the user types. "isfromdialog" (opened
 * from the notice banner) goes on to the server list after.
 */
public class DealAddBoxActivity extends SwipeBackActivity {
    public static final String TAG = "DealAddBoxActivity";
    private ServerInfo info;
    private EditText descriptionView;
    private CheckBox selfAddView;
    private CheckBox otherAddView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_deal_add_box);
        // Gson returns null when the extra is missing, which leads to the early finish below.
        info = new Gson().fromJson(getIntent().getStringExtra("server_info"), ServerInfo.class);
        if (info == null) {
            mAbnormalStart = true;
            finish();
            return;
        }
        TextView title = findViewById(R.id.chat_box_title);
        // The title is the label followed by the server id, so an add row shows the label alone.
        title.setText(ResourceUtils.getString(this, R.string.box_content_24) + info.getServer_id());
        title.setOnClickListener(v -> finish());
        descriptionView = findViewById(R.id.chat_box_description);
        descriptionView.setText(info.getDescription());
        selfAddView = findViewById(R.id.chat_box_self_add);
        otherAddView = findViewById(R.id.chat_box_other_add);
        selfAddView.setChecked(info.getAllow_self_add_friend());
        otherAddView.setChecked(info.getAllow_other_add_friend());
        Button positive = findViewById(R.id.chat_box_positive_btn);
        Button negative = findViewById(R.id.chat_box_negative_btn);
        negative.setOnClickListener(v -> finish());
        // The API, token, id and status are captured once here. Every button action uses these
        // values, not values read again at tap time.
        BoxApi api = AkeyChatUtils.boxtalkBaseApi().create(BoxApi.class);
        String token = AppConfigManager.getInstance().getAccessToken();
        String id = info.getServer_id();
        String status = info.getStatus();
        // Without a server id (the list's add row) the user types the other server's id.
        EditText serverIdView = findViewById(R.id.chat_box_server_id);
        // The id entry is visible only when the ServerInfo carries an empty server id.
        serverIdView.setVisibility(id.isEmpty() ? View.VISIBLE : View.GONE);
        // The description can be edited only in the two statuses that send an application.
        descriptionView.setEnabled("request".equals(status) || "reject".equals(status));
        if ("request".equals(status) || "reject".equals(status)) {
            // "reject" only changes the label. The call is the same applyOtherBox as for
            // "request".
            positive.setText("reject".equals(status) ? R.string.box_content_53 : R.string.chat_box_apply);
            // A typed server id is trimmed, while the description is sent exactly as entered.
            positive.setOnClickListener(v -> run(api.applyOtherBox(token,
                    id.isEmpty() ? serverIdView.getText().toString().trim() : id, descriptionView.getText().toString(),
                    flag(selfAddView), flag(otherAddView))));
        } else if ("applying".equals(status)) {
            positive.setText(R.string.chat_box_cancel_apply);
            positive.setOnClickListener(v -> run(api.cancelOtherBox(token, id)));
        } else if ("pending".equals(status)) {
            positive.setText(R.string.chat_box_accept);
            // Accepting and refusing use the same operateOtherBox call: accept sends "done",
            // refuse sends "reject", and both send the current checkbox values.
            positive.setOnClickListener(v -> run(api.operateOtherBox(token, id, "done", flag(selfAddView), flag(otherAddView))));
            negative.setText(R.string.chat_box_refuse);
            negative.setOnClickListener(v -> run(api.operateOtherBox(token, id, "reject", flag(selfAddView), flag(otherAddView))));
        } else {
            positive.setText(R.string.chat_box_save);
            positive.setOnClickListener(v -> run(api.changeOtherBox(token, id, flag(selfAddView), flag(otherAddView))));
            negative.setText(R.string.relieve);
            negative.setOnClickListener(v -> run(api.deleteOtherBox(token, id)));
        }
    }

    /**
     * Sends a checkbox as the string "true" or "false".
     */
    private static String flag(CheckBox box) {
        return String.valueOf(box.isChecked());
    }

    /** Sends the call; on success the server lists are refreshed and the screen closes. */
    private void run(Observable<ServerInfoReturn> call) {
        // The dialog is shown before subscribing and is dismissed on both the success and the
        // error path.
        getIBaseActivity().showPGDialog(R.string.please_wait);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<ServerInfoReturn>() {
                    @Override
                    public void onNext(ServerInfoReturn r) {
                        getIBaseActivity().dismissPGDialog();
                        // With a non-zero code, the server's description is shown as a toast and
                        // the screen stays open so the user can try again.
                        if (r.getReturnCode() != 0) {
                            Log.i(TAG, "box operation failed,reason is " + r.getDescription() + ",code is " + r.getReturnCode());
                            getIBaseActivity().showToast(r.getDescription());
                            return;
                        }
                        // Only a successful call makes other screens reload their server lists.
                        EventBusHelper.sendEvent(new ServerListChangedEvent());
                        if (getIntent().getBooleanExtra("isfromdialog", false)) {
                            // When opened from the notice banner, the server list screen opens
                            // before this screen closes.
                            startActivity(new Intent(DealAddBoxActivity.this, AddBoxActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(ResourceUtils.getString(DealAddBoxActivity.this, R.string.failed));
                    }
                });
    }
}
