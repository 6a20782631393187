package ak.im.module;

/**
 * One entry of an action menu: its text and what choosing it does.
 */
public class AKeyMenuOperation {

    public interface OpCallback {
        void execute();
    }

    private final String mName;
    private final OpCallback mCallback;

    public AKeyMenuOperation(String name, OpCallback callback) {
        this.mName = name;
        this.mCallback = callback;
    }

    public String getmName() {
        return mName;
    }

    public void doOperation() {
        if (mCallback != null) {
            mCallback.execute();
        }
    }
}
