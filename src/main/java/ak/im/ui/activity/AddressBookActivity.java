package ak.im.ui.activity;

/**
 * The address book as a picker (purpose "select_any_users"): the friends with radioMode,
 * EXTRA_INT_MAX_COUNT, forbidden_list and hint_prefix, returning the picked JIDs under
 * aim_user_list. It reads the same extras as UserListActivity and returns the same result.
 */
public class AddressBookActivity extends UserListActivity {
}
