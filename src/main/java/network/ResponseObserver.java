package network;

import ak.im.ui.activity.IBaseActivity;

/**
 * A BeanObserver of the API's common answer (return_code and description); onHandleSuccess gets
 * the answer whatever its code, for the screen to tell the outcomes apart.
 */
public abstract class ResponseObserver<T extends BaseResponse> extends BeanObserver<T> {

    public ResponseObserver(IBaseActivity activity, boolean showProgress) {
        super(activity, showProgress);
    }
}
