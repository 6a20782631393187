/*
 * Every text change reruns searchLocal, which rebuilds results from the local users table and
 * GroupManager's groups and then refreshes the adapter. With add_user, the keyboard action also
 * runs searchServer on an IO thread. That search redoes the local search and then appends
 * strangers who are not already contacts, keeping them in UserManager's memory. Tapping a contact
 * or a group opens its chat, and the add-user listener opens user info by the row's name.
 */
package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.module.GSearchResultModel;
import ak.im.module.Group;
import ak.im.module.SearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.USearchResultModel;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.SearchResultAdapter;
import ak.im.utils.AkeyChatUtils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import carrot.chat.com.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the contacts (nickname, remark, ID, phone) and the groups (name, ID) as the user types;
 * with "add_user" the search key also looks the users up on the server. "EXTRA_IS_CLASSIFY" puts
 * a title row before each kind; "EXTRA_SEARCH_HINT" is the hint of the input.
 */
public class SearchActivity extends SwipeBackActivity {
    private String mSearchType;
    private boolean classify;
    /**
     * Shared with the adapter and refilled in place; refreshList is handed this same list each
     * time.
     */
    private final List<SearchResultModel> results = new ArrayList<>();
    private SearchResultAdapter adapter;

    public String getmSearchType() {
        return mSearchType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_layout);
        mSearchType = getIntent().getStringExtra("search_type");
        classify = getIntent().getBooleanExtra("EXTRA_IS_CLASSIFY", false);
        EditText input = findViewById(R.id.media_search_input);
        input.setVisibility(View.VISIBLE);
        input.setHint(getIntent().getStringExtra("EXTRA_SEARCH_HINT"));
        adapter = new SearchResultAdapter(this, results);
        adapter.setmItemListener(this::onResultClick);
        adapter.setmAddUserListener(v -> AkeyChatUtils.startUserInfoActivity(this, ((SearchResultModel) v.getTag()).getName()));
        ((ListView) findViewById(R.id.media_list)).setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so an emptied field clears the results.
                searchLocal(s.toString().trim());
            }
        });
        if (getIntent().getBooleanExtra("add_user", false)) {
            input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            input.setOnEditorActionListener((v, actionId, event) -> {
                searchServer(v.getText().toString().trim());
                return true;
            });
        }
    }

    private void searchLocal(String key) {
        results.clear();
        // The lowered key drives matching, while the key as typed is what the adapter is given to
        // show.
        String lower = key.toLowerCase(Locale.ROOT);
        adapter.setmSearchKeyWords(lower);
        adapter.setmShowSearchKeyWords(key);
        // An empty key skips both searches, so refreshList gets an empty list.
        if (!TextUtils.isEmpty(key)) {
            addWithTitle(searchContacts(lower), R.string.media_search_contacts);
            addWithTitle(searchGroups(lower), R.string.media_search_groups);
        }
        adapter.refreshList(results);
    }

    private void addWithTitle(List<? extends SearchResultModel> found, int titleRes) {
        if (found.isEmpty()) {
            return;
        }
        // The title row carries only the string; a kind with no hits gets no title, because of the
        // early return above.
        if (classify) {
            results.add(new SearchResultModel(12, null, getString(titleRes)));
        }
        results.addAll(found);
    }

    private List<USearchResultModel> searchContacts(String key) {
        List<USearchResultModel> found = new ArrayList<>();
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        if (db == null) {
            return found;
        }
        // Matching is by substring, so the key "an" becomes "%an%". Nickname, remark and ID are
        // lowered in SQL to match the lowered key, while phone is compared as stored.
        String like = "%" + key + "%";
        List<String> names = db.queryForList((c, i) -> c.getString(0),
                "select name from users where lower(nick_name) like ? or lower(remark_nick_name) like ? or lower(akey_id) like ? or phone like ?",
                new String[]{like, like, like, like});
        for (String name : names) {
            // A name that is not a known contact is skipped.
            User user = UserManager.getInstance().getContacterByUserName(name);
            if (user == null) {
                continue;
            }
            USearchResultModel m = new USearchResultModel(1, user, user.getDisplayName());
            // Each matching field's value is stored in the model's content array under its field
            // code, and fields that miss are left out; the display name is always the row's label.
            putIfContains(m, 4098, user.getAkeyId(), key);
            putIfContains(m, 4099, user.getNickName(), key);
            putIfContains(m, 4097, user.getPhone(), key);
            found.add(m);
        }
        return found;
    }

    private List<GSearchResultModel> searchGroups(String key) {
        List<GSearchResultModel> found = new ArrayList<>();
        for (Group group : GroupManager.getInstance().getAllGroup()) {
            // A null name or ID simply does not match.
            boolean byName = group.getNickName() != null && group.getNickName().toLowerCase(Locale.ROOT).contains(key);
            boolean byId = group.getAkeyId() != null && group.getAkeyId().toLowerCase(Locale.ROOT).contains(key);
            if (byName || byId) {
                GSearchResultModel m = new GSearchResultModel(3, group.getName(), group.getNickName());
                putIfContains(m, 4353, group.getAkeyId(), key);
                found.add(m);
            }
        }
        return found;
    }

    private static void putIfContains(SearchResultModel m, int field, String value, String key) {
        // Only value is lowercased here, so the key must already be lowercase; a null value adds
        // nothing.
        if (value != null && value.toLowerCase(Locale.ROOT).contains(key)) {
            m.getmContentArray().put(field, value);
        }
    }

    private void searchServer(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getIBaseActivity().showPGDialog(R.string.search);
        // Fetches on an IO thread and handles the result on the main thread; on error only the
        // dialog is dismissed and the list stays as it was.
        Observable.fromCallable(() -> {
            // A null answer from the server becomes an empty list.
            List<User> users = UserManager.getInstance().getStrangerFromServer(key);
            return users == null ? new ArrayList<User>() : users;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())
                .subscribe(users -> {
                    // The local search reruns first, so the strangers section follows fresh
                    // contact and group results for this key.
                    searchLocal(key);
                    showStrangers(users);
                }, e -> getIBaseActivity().dismissPGDialog());
    }

    private void showStrangers(List<User> users) {
        getIBaseActivity().dismissPGDialog();
        List<StgUSearchResultModel> found = new ArrayList<>();
        for (User u : users) {
            // Users already in contacts are left out; the rest are stored in memory as strangers
            // before their rows are added with type 13.
            if (UserManager.getInstance().contactersContainsKey(u.getName())) {
                continue;
            }
            UserManager.getInstance().addOneStrangerIntoRam(u);
            found.add(new StgUSearchResultModel(13, u.getName(), u.getDisplayName()));
        }
        addWithTitle(found, R.string.media_search_strangers);
        adapter.refreshList(results);
    }

    private void onResultClick(View v) {
        SearchResultModel m = (SearchResultModel) v.getTag();
        if (m instanceof USearchResultModel) {
            // A contact opens a single chat by its JID and a group opens by its name; title rows
            // and stranger rows do nothing here.
            AkeyChatUtils.startChatActivity(this, ((USearchResultModel) m).getUser().getJID(), null, "single", (String) null);
        } else if (m instanceof GSearchResultModel) {
            AkeyChatUtils.startChatActivity(this, m.getName(), null, "group", (String) null);
        }
    }
}
