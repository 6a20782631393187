package ui;

import ak.im.ui.activity.IBaseActivity;

/**
 * The screen that edits the user's own labels (LabelUpdatePresenter sends them and reports back).
 */
public interface LabelUpdateView {
    IBaseActivity getIBase();

    void handleUpdateSuccess();

    void handleUpdateFailed(Throwable e);
}
