package ak.im.ui.activity;

/**
 * A screen (or a part of one) that hands out the IBaseActivity of its activity.
 */
public interface IBaseActivityDelegate {
    IBaseActivity getIBaseActivity();
}
