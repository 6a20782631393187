package ak.im.ui.activity;

/**
 * The contacts tab of the home screen, under the home screen's title bar.
 */
public class ContactFragment extends ContactsTabFragment {
    @Override
    boolean showOwnTitle() {
        return false;
    }
}
