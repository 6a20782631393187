package ak.im.ui.activity;

/**
 * The contacts tab of the new home layout, which hides the home screen's title bar: the tab shows
 * its own title.
 */
public class NewContactFragment extends ContactsTabFragment {
    @Override
    boolean showOwnTitle() {
        return true;
    }
}
