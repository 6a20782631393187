/*
 * Sends the user's label list to the server as a public-info update and shows the outcome on a
 * LabelUpdateView. updateLabel first checks connectivity and then shows a progress dialog. It
 * submits the labels as JSON text under key 23 on an IO thread and handles the response on the
 * main thread. On success, the local user's labels are replaced and a UserEvent is broadcast so
 * other screens can refresh.
 */
package app.approval.details;

import ak.im.module.AKStrException;
import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusHelper;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import io.reactivex.schedulers.Schedulers;

import event.UserEvent;

import ui.LabelUpdateView;

import carrot.chat.com.R;

import app.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

import java.util.HashMap;
import java.util.Map;

import contract.LabelUpdate;

public class LabelUpdatePresenter implements LabelUpdate {

    private LabelUpdateView view;

    /**
     * The view is required because every later call dereferences it without a check, so a null
     * view throws AKStrException at construction.
     */
    public LabelUpdatePresenter(LabelUpdateView view) {
        if (view == null) {
            throw new AKStrException("null params");
        } else {
            this.view = view;
        }
    }

    @Override
    public void updateLabel(JSONArray labels) {
        if (!NetworkUtils.isNetWorkAvailable()) {
            view.getIBase().showToast(R.string.check_connection);
            return;
        }
        Map<Integer, Object> updateMap = new HashMap<>();
        // A copy of the labels is serialized for the request, while the caller's original array is
        // the one stored on the local user after success.
        final JSONArray temp = new JSONArray(labels);
        view.getIBase().showPGDialog(R.string.waiting_pls);
        updateMap.put(23, temp.toJSONString());
        UserManager.getInstance().updateUserPublicInfoWithRX(updateMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.UserPublicSetResponse>() {
                    @Override
                    public void onNext(Akeychat.UserPublicSetResponse value) {
                        view.getIBase().dismissPGDialog();
                        // A null response only dismisses the dialog, so no toast or view callback
                        // follows in that case.
                        if (value != null) {
                            // Return code 0 means success. Otherwise the server's description is
                            // shown if present, and the generic failure text is the fallback.
                            if (value.getResult().getReturnCode() == 0) {
                                User user = UserManager.getInstance().getUserMe();
                                user.setLabelArray(labels);
                                EventBusHelper.sendEvent(new UserEvent(user));
                                view.handleUpdateSuccess();
                            } else if (value.getResult().hasDescription()) {
                                view.getIBase().showToast(value.getResult().getDescription());
                            } else {
                                view.getIBase().showToast(R.string.modify_failed);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.getIBase().dismissPGDialog();
                        view.handleUpdateFailed(e);
                        view.getIBase().showToast(R.string.modify_failed);
                    }

                    @Override
                    public void onComplete() {
                        view.getIBase().dismissPGDialog();
                    }
                });
    }

}
