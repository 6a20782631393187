package contract;

/**
 * The application query presenter as its view uses it (ApplyInfoPresenter).
 */
public interface BasePresenter {
    /** Looks up the applications made with this phone number and ID number. */
    void queryApplyInfo(String phone, String idNo);

    /** Closes what the presenter opened on its view. */
    void destroy();
}
