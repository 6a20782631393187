package contract;

import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

import android.app.Activity;

/**
 * The user-info screen as its presenter (app.approval.details.UserInfoPresenter) reaches it: the
 * screen, its base helper and the user it shows.
 */
public interface UserInfoView {
    IBaseActivity getIBase();

    User getmUser();

    Activity getActivity();
}
