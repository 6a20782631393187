package view;

import ak.im.module.ApplyItem;
import ak.im.ui.activity.IBaseActivity;

import java.util.ArrayList;

/**
 * The screen that looks up the applications made with a phone number and an ID number
 * (ApplyInfoPresenter queries them and hands the result back here).
 */
public interface ApplyInfoView {
    /** The screen the presenter shows its toasts and progress dialog on. */
    IBaseActivity getIBaseActivity();

    /** Looks up and sets up the screen's views; the presenter calls it when it is created. */
    void initView();

    void refreshUIAfterQuerySuccess(ArrayList<ApplyItem> applyItems);

    void refreshUIAfterQueryFailed();
}
