/*
 * Fills a ListView with mixed search results: users, groups, messages, call logs, channels and
 * bots, the Stg variants of several of these, section titles and "check all" rows, each with its
 * own layout and binding branch chosen by the model's integer type. getView first inflates a row
 * and caches its views in a holder stored as the row's tag, or takes the holder back from a
 * recycled row, and then binds the model. Binding calls loadAvatar for the picture and a
 * set...Highlight helper for each matched field shown. Each helper builds a "prefix:snippet"
 * string, trims it with showHighlightAndAbbreviate and colours the keyword. The helpers share
 * mSearchKeyWords and mContextLength, and each clickable view gets its row's model as its tag for
 * the listeners set from outside.
 */
package ak.im.ui.view;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.BotSearchResultModel;
import ak.im.module.CSearchResultModel;
import ak.im.module.ChannelSearchResultModel;
import ak.im.module.GSearchResultModel;
import ak.im.module.Group;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.USearchResultModel;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.SearchActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import carrot.chat.com.R;

import common.EmptyTextProvider;

import java.util.List;

/**
 * The suppression covers the Resources.getColor(int) calls that fetch the main_green highlight
 * colour in the binding helpers.
 */
@SuppressWarnings("deprecation")
public class SearchResultAdapter extends BaseAdapter {
    /**
     * The adapter keeps the list object it is given rather than a copy of its own. It may be null,
     * in which case getCount reports zero rows. refreshList replaces it and removeAResult edits it
     * in place.
     */
    private List<SearchResultModel> models;
    private static final String TAG = "SearchResultAdapter";
    /**
     * Used as the Context for strings and colours, and in type 17 rows to read the current search
     * type through getmSearchType.
     */
    private SearchActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * mItemListener goes on the root view of every row type except titles. mItemListenerN and
     * mItemListenerL go on the national and local sub-rows of type 17. mAddUserListener,
     * mJoinGroupListener, mFollowChannelListener and followBotListener go on the op buttons of
     * types 13, 14, 20 and 24. A listener that is still null is simply not attached, so a recycled
     * view keeps whatever listener and tag it had before.
     */
    private View.OnClickListener mItemListener, mItemListenerN, mAddUserListener, mJoinGroupListener,
            mFollowChannelListener,mItemListenerL,followBotListener;
    /**
     * The helpers search lowercased text with indexOf for this string, so a match is found only
     * when it is lowercase itself; its length also sets the width of every coloured span.
     */
    private String mSearchKeyWords = "";
    /**
     * Only shown to the user, formatted into the titles of type 17 rows, and tested with
     * bonchatJudgePhone there; no highlight offset is computed from it.
     */
    private String mShowSearchKeyWords = "";
    /**
     * Example with 3: a match starting at index 10 keeps the text from index 7 on, behind a
     * leading "...", and keeps three characters after the match before a trailing "...".
     */
    private int mContextLength = 3;//头部和尾部的需要截取的字符串的长度

    /**
     * Takes the inflater from the activity once so every row inflation in getView reuses it.
     */
    public SearchResultAdapter(SearchActivity searchActivity, List<SearchResultModel> mdels) {
        this.models = mdels;
        mInflater = (LayoutInflater) searchActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = searchActivity;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getItem or getView for it.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        // Called only with positions below getCount, so a null list is never read here.
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it does not follow a model after refreshList or
        // removeAResult shifts the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each value from getItemViewType to lie in 0..30 for this count; the
        // types handled here run from 1 to 25.
        return 31;
    }

    @Override
    public int getItemViewType(int position) {
        // The model type serves both as the recycling key and as the selector in getView. ListView
        // only passes back a convertView created for the same type, which is what lets getView
        // cast getTag() to that type's holder.
        return models.get(position).getType();
    }

    /**
     * Runs in two steps: the first switch inflates or reuses the row and yields its holder, and
     * the second switch binds the model into that holder. Types with no case in these switches get
     * no layout or holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        SearchResultModel m = models.get(position);
        // Only the holder that matches this row's type is set by the first step; the binding step
        // dereferences that one alone.
        UserResultHolder userResultHolder = null;
        MoreResultHolder moreResultHolder = null;
        GroupResultHolder groupResultHolder = null;
        MoreGroupHolder moreGroupHolder = null;
        MessageResultHolder messageResultHolder = null;
        MoreMessageHolder moreMessageHolder = null;
        CallLogResultHolder callLogResultHolder = null;
        MoreCallLogHolder moreCallLogHolder = null;
        TitleHolder titleHolder = null;
        StgUserResultHolder stgUserResultHolder = null;
        StgGroupResultHolder stgGroupResultHolder = null;
        MoreStgGroupHolder moreStgGroupHolder = null;
        MoreStgGroupUserHolder moreStgGroupUserHolder = null;
        MoreUserHolder moreUserHolder = null;
        MoreBotHolder moreBotHolder = null;
        ChannelResultHolder channelResultHolder = null;
        StgChannelResultHolder stgChannelResultHolder = null;
        MoreStgChannelHolder moreStgChannelHolder = null;
        MoreChannelHolder moreChannelHolder = null;
        BotResultHolder botResultHolder = null;
        StgBotResultHolder stgBotResultHolder = null;
        MoreBotResultHolder moreBotResultHolder = null;
        // A new row: inflate the type's layout, look up its child views once and keep them in a
        // holder stored as the row's tag.
        if (convertView == null) {
            switch (type) {
                case 1:
                    userResultHolder = new UserResultHolder();
                    // Inflated without a parent, so the layout's own root layout parameters are
                    // not applied. This layout is shared by types 1, 3, 10, 19 and 23, and only
                    // type 1 looks up tv_org in it.
                    convertView = mInflater.inflate(R.layout.search_result_u_g_item, null);
                    userResultHolder.rootView = convertView.findViewById(R.id.view);
                    userResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    userResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    userResultHolder.orgView = (TextView) convertView.findViewById(R.id.tv_org);
                    userResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    userResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    convertView.setTag(userResultHolder);
                    break;
                case 2:
                    moreResultHolder = new MoreResultHolder();
                    // The "more" layout is shared by all "check all" rows: types 2, 4, 6, 11, 15,
                    // 16, 18, 21, 22 and 25, plus type 17, which also uses its national and local
                    // sub-rows.
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreResultHolder.rootView = convertView.findViewById(R.id.view);
                    moreResultHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreResultHolder);
                    break;
                case 3:
                    groupResultHolder = new GroupResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_u_g_item, null);
                    groupResultHolder.rootView = convertView.findViewById(R.id.view);
                    groupResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    groupResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    groupResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    groupResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    convertView.setTag(groupResultHolder);
                    break;
                case 4:
                    moreGroupHolder = new MoreGroupHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreGroupHolder.rootView = convertView.findViewById(R.id.view);
                    moreGroupHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreGroupHolder);
                    break;
                case 5:
                    // Message rows use a layout of their own with a single content line instead of
                    // the two field lines.
                    messageResultHolder = new MessageResultHolder();
                    convertView = mInflater
                            .inflate(R.layout.search_result_msg_item, null);
                    messageResultHolder.rootView = convertView.findViewById(R.id.view);
                    messageResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    messageResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    messageResultHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(messageResultHolder);
                    break;
                case 6:
                    moreMessageHolder = new MoreMessageHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreMessageHolder.rootView = convertView.findViewById(R.id.view);
                    moreMessageHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreMessageHolder);
                    break;
                case 10:
                    callLogResultHolder = new CallLogResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_u_g_item, null);
                    callLogResultHolder.rootView = convertView.findViewById(R.id.view);
                    callLogResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    callLogResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    callLogResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    callLogResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    convertView.setTag(callLogResultHolder);
                    break;
                case 11:
                    moreCallLogHolder = new MoreCallLogHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreCallLogHolder.rootView = convertView.findViewById(R.id.view);
                    moreCallLogHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreCallLogHolder);
                    break;
                case 12:
                    titleHolder = new TitleHolder();
                    // Section titles hold only a text view and get no click listener.
                    convertView = mInflater.inflate(R.layout.search_result_title_item, null);
                    titleHolder.titleView = (TextView) convertView.findViewById(R.id.search_category_title);
                    convertView.setTag(titleHolder);
                    break;
                case 13:
                    stgUserResultHolder = new StgUserResultHolder();
                    // The remote layout adds an op button and is shared by types 13, 14, 20 and
                    // 24. Only type 13 looks up the third line and the server id view.
                    convertView = mInflater.inflate(R.layout.search_result_remote_item, null);

                    stgUserResultHolder.rootView = convertView.findViewById(R.id.view);
                    stgUserResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    stgUserResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    stgUserResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    stgUserResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    stgUserResultHolder.thirdTextView = (TextView) convertView.findViewById(R.id.t3);
                    stgUserResultHolder.opButton = (Button) convertView.findViewById(R.id.op_btn);
                    stgUserResultHolder.serverIdView = (TextView) convertView.findViewById(R.id.server_id);
                    convertView.setTag(stgUserResultHolder);
                    break;
                case 14:
                    stgGroupResultHolder = new StgGroupResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_remote_item, null);
                    stgGroupResultHolder.rootView = convertView.findViewById(R.id.view);
                    stgGroupResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    stgGroupResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    stgGroupResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    stgGroupResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    stgGroupResultHolder.opButton = (Button) convertView.findViewById(R.id.op_btn);
                    convertView.setTag(stgGroupResultHolder);
                    break;
                case 15:
                    moreStgGroupHolder = new MoreStgGroupHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreStgGroupHolder.rootView = convertView.findViewById(R.id.view);
                    moreStgGroupHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreStgGroupHolder);
                    break;
                case 16:
                    moreStgGroupUserHolder = new MoreStgGroupUserHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreStgGroupUserHolder.rootView = convertView.findViewById(R.id.view);
                    moreStgGroupUserHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreStgGroupUserHolder);
                    break;
                case 17:
                    moreUserHolder = new MoreUserHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreUserHolder.rootView = convertView.findViewById(R.id.view);
                    moreUserHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    // Only type 17 looks up these sub-rows; they are shown or hidden per row in
                    // the binding step.
                    moreUserHolder.nationalView = convertView.findViewById(R.id.view_national);
                    moreUserHolder.nationalTitleView = (TextView) convertView.findViewById(R.id.title_national);
                    moreUserHolder.localView = convertView.findViewById(R.id.view_local);
                    moreUserHolder.localTitleView = (TextView) convertView.findViewById(R.id.title_national_local);
                    convertView.setTag(moreUserHolder);
                    break;
                case 18:
                    moreBotHolder = new MoreBotHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreBotHolder.rootView = convertView.findViewById(R.id.view);
                    moreBotHolder.titleView = (TextView) convertView.findViewById(R.id.title);

                    convertView.setTag(moreBotHolder);
                    break;
                case 19:
                    channelResultHolder = new ChannelResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_u_g_item, null);
                    channelResultHolder.rootView = convertView.findViewById(R.id.view);
                    channelResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    channelResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    channelResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    channelResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    convertView.setTag(channelResultHolder);
                    break;
                case 20:
                    stgChannelResultHolder = new StgChannelResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_remote_item, null);
                    stgChannelResultHolder.rootView = convertView.findViewById(R.id.view);
                    stgChannelResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    stgChannelResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    stgChannelResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    stgChannelResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    stgChannelResultHolder.opButton = (Button) convertView.findViewById(R.id.op_btn);
                    convertView.setTag(stgChannelResultHolder);
                    break;
                case 21:
                    moreStgChannelHolder = new MoreStgChannelHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreStgChannelHolder.rootView = convertView.findViewById(R.id.view);
                    moreStgChannelHolder.titleView = (TextView) convertView.findViewById(R.id.title);

                    convertView.setTag(moreStgChannelHolder);
                    break;
                case 22:
                    moreChannelHolder = new MoreChannelHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreChannelHolder.rootView = convertView.findViewById(R.id.view);
                    moreChannelHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreChannelHolder);
                    break;
                case 23:
                    botResultHolder = new BotResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_u_g_item, null);
                    botResultHolder.rootView = convertView.findViewById(R.id.view);
                    botResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    botResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    botResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    botResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    convertView.setTag(botResultHolder);
                    break;
                case 24:
                    stgBotResultHolder = new StgBotResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_remote_item, null);
                    stgBotResultHolder.rootView = convertView.findViewById(R.id.view);
                    stgBotResultHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
                    stgBotResultHolder.nameView = (TextView) convertView.findViewById(R.id.display_name_txt);
                    stgBotResultHolder.firstTextView = (TextView) convertView.findViewById(R.id.t1);
                    stgBotResultHolder.secondTextView = (TextView) convertView.findViewById(R.id.t2);
                    stgBotResultHolder.opButton = (Button) convertView.findViewById(R.id.op_btn);
                    convertView.setTag(stgBotResultHolder);
                    break;
                case 25:
                    moreBotResultHolder = new MoreBotResultHolder();
                    convertView = mInflater.inflate(R.layout.search_result_more_item, null);
                    moreBotResultHolder.rootView = convertView.findViewById(R.id.view);
                    moreBotResultHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(moreBotResultHolder);
                    break;
            }
        } else {
            // A recycled row: the holder saved at creation is read back from the tag. The cast
            // matches because ListView reuses views only within one view type.
            switch (type) {
                case 1:
                    userResultHolder = (UserResultHolder) convertView.getTag();
                    break;
                case 2:
                    moreResultHolder = (MoreResultHolder) convertView.getTag();
                    break;
                case 3:
                    groupResultHolder = (GroupResultHolder) convertView.getTag();
                    break;
                case 4:
                    moreGroupHolder = (MoreGroupHolder) convertView.getTag();
                    break;
                case 5:
                    messageResultHolder = (MessageResultHolder) convertView.getTag();
                    break;
                case 6:
                    moreMessageHolder = (MoreMessageHolder) convertView.getTag();
                    break;
                case 10:
                    callLogResultHolder = (CallLogResultHolder) convertView.getTag();
                    break;
                case 11:
                    moreCallLogHolder = (MoreCallLogHolder) convertView.getTag();
                    break;
                case 12:
                    titleHolder = (TitleHolder) convertView.getTag();
                    break;
                case 13:
                    stgUserResultHolder = (StgUserResultHolder) convertView.getTag();
                    break;
                case 14:
                    stgGroupResultHolder = (StgGroupResultHolder) convertView.getTag();
                    break;
                case 15:
                    moreStgGroupHolder = (MoreStgGroupHolder) convertView.getTag();
                    break;
                case 16:
                    moreStgGroupUserHolder = (MoreStgGroupUserHolder) convertView.getTag();
                    break;
                case 17:
                    moreUserHolder = (MoreUserHolder) convertView.getTag();
                    break;
                case 19:
                    channelResultHolder = (ChannelResultHolder) convertView.getTag();
                    break;
                case 20:
                    stgChannelResultHolder = (StgChannelResultHolder) convertView.getTag();
                    break;
                case 21:
                    moreStgChannelHolder = (MoreStgChannelHolder) convertView.getTag();
                    break;
                case 22:
                    moreChannelHolder = (MoreChannelHolder) convertView.getTag();
                    break;
                case 18:
                    moreBotHolder = (MoreBotHolder) convertView.getTag();
                    break;
                case 23:
                    botResultHolder = (BotResultHolder) convertView.getTag();
                    break;
                case 24:
                    stgBotResultHolder = (StgBotResultHolder) convertView.getTag();
                    break;
                case 25:
                    moreBotResultHolder = (MoreBotResultHolder) convertView.getTag();
                    break;
            }
        }
        // Binding step: every branch rewrites all the visible fields it uses, since a recycled row
        // still shows the previous model's data.
        switch (type) {
            case 1:
                // User row. The name is highlighted, and up to two matched fields from the content
                // array fill the two lines below it.
                loadAvatar(userResultHolder.avatarView, m);
                USearchResultModel um = (USearchResultModel) m;
                SparseArray<String> sparseArray = um.getmContentArray();
                highlightKeyword(userResultHolder.nameView, m.getDisplayName());
                // The fields shown are the first one or two keys of the SparseArray. Its keys come
                // back in ascending order, so with keys 4097 and 4099 the 4097 field takes the
                // first line.
                if (um.getmContentArray().size() <= 0) {
                    userResultHolder.firstTextView.setVisibility(View.GONE);
                    userResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (um.getmContentArray().size() == 1) {
                    userResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = sparseArray.keyAt(0);
                    // Each setUserHighlight call also sets the org view for the same user, so with
                    // two lines the second call repeats the first one's result.
                    setUserHighlight(userResultHolder.firstTextView, userResultHolder.orgView, um, key, um.getUser());
                    userResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (um.getmContentArray().size() >= 2) {
                    userResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    userResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    int key = sparseArray.keyAt(0);
                    setUserHighlight(userResultHolder.firstTextView, userResultHolder.orgView, um, key, um.getUser());
                    key = sparseArray.keyAt(1);
                    setUserHighlight(userResultHolder.secondTextView, userResultHolder.orgView, um, key, um.getUser());
                }
                User user = um.getUser();
                // For a user found in the contacts map with phone display turned off, both field
                // lines are hidden, whatever fields matched.
                if(user != null && UserManager.getInstance().contactersContainsKey(user.getJID())){
                    if(!user.isShowPhoneNumber()) {
                        userResultHolder.firstTextView.setVisibility(View.GONE);
                        userResultHolder.secondTextView.setVisibility(View.GONE);
                    }
                }
                if (mItemListener != null) {
                    userResultHolder.rootView.setOnClickListener(mItemListener);
                    // The root view carries the model as its tag so the shared item listener can
                    // tell which result was tapped.
                    userResultHolder.rootView.setTag(m);
                }
                break;
            case 2:
                String tempS2 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count = m.getCount();
                String tempS = ResourceUtils.getString(mActivity, R.string.x_result);
                // Example: with count 12 the title reads check_all + " 12 " + x_result, with a
                // space on each side of the number.
                moreResultHolder.titleView.setText(tempS2 + " " + count + " " + tempS);
                if (mItemListener != null) {
                    moreResultHolder.rootView.setOnClickListener(mItemListener);
                    moreResultHolder.rootView.setTag(m);
                }
                break;
            case 3:
                // Group row, bound like the user row but through setGroupHighlight and with no org
                // line.
                loadAvatar(groupResultHolder.avatarView, m);
                GSearchResultModel gm = (GSearchResultModel) m;
                SparseArray<String> sparseArray2 = gm.getmContentArray();
                highlightKeyword(groupResultHolder.nameView, m.getDisplayName());
                if (gm.getmContentArray().size() <= 0) {
                    groupResultHolder.firstTextView.setVisibility(View.GONE);
                    groupResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (gm.getmContentArray().size() == 1) {
                    groupResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = sparseArray2.keyAt(0);
                    setGroupHighlight(groupResultHolder.firstTextView, gm, key);
                    groupResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (gm.getmContentArray().size() >= 2) {
                    groupResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    groupResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    int key = sparseArray2.keyAt(0);
                    setGroupHighlight(groupResultHolder.firstTextView, gm, key);
                    key = sparseArray2.keyAt(1);
                    setGroupHighlight(groupResultHolder.secondTextView, gm, key);
                }
                if (mItemListener != null) {
                    groupResultHolder.rootView.setOnClickListener(mItemListener);
                    groupResultHolder.rootView.setTag(m);
                }
                break;
            case 4:
                String tempS3 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count3 = m.getCount();
                String tempS4 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreGroupHolder.titleView.setText(tempS3 + " " + count3 + " " + tempS4);
                if (mItemListener != null) {
                    moreGroupHolder.rootView.setOnClickListener(mItemListener);
                    moreGroupHolder.rootView.setTag(m);
                }
                break;
            case 5:
                MSearchResultModel mm = (MSearchResultModel) m;
                // The conversation name is set as plain text; message rows do not highlight the
                // name.
                messageResultHolder.nameView.setText(m.getDisplayName());
                // A conversation whose name equals the logged-in username shows the private_cloud
                // drawable; any other is resolved by loadAvatar from the chat type.
                if (AppConfigManager.getInstance().getUsername().equals(mm.getName())) {
                    GlideImageManager.getInstance().loadImageFromResource(messageResultHolder.avatarView, R.drawable.private_cloud);
                } else {
                    loadAvatar(messageResultHolder.avatarView, m);
                }
                SparseArray<String> sparseArray3 = mm.getmContentArray();
                // Only the first matched field is shown. With an empty content array the content
                // view is not set on this pass.
                if (mm.getmContentArray().size() >= 1) {
                    int key = sparseArray3.keyAt(0);
                    setMessageText(messageResultHolder.contentView, mm, key);
                }
                if (mItemListener != null) {
                    messageResultHolder.rootView.setOnClickListener(mItemListener);
                    messageResultHolder.rootView.setTag(m);
                }
                break;
            case 6:
                String tempS5 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count5 = m.getCount();
                String tempS6 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreMessageHolder.titleView.setText(tempS5 + " " + count5 + " " + tempS6);
                if (mItemListener != null) {
                    moreMessageHolder.rootView.setOnClickListener(mItemListener);
                    moreMessageHolder.rootView.setTag(m);
                }
                break;
            case 10:
                // Call log row.
                loadAvatar(callLogResultHolder.avatarView, m);
                CSearchResultModel cm = (CSearchResultModel) m;
                SparseArray<String> sparseArray4 = cm.getmContentArray();
                highlightKeyword(callLogResultHolder.nameView, m.getDisplayName());
                if (cm.getmContentArray().size() <= 0) {
                    callLogResultHolder.firstTextView.setVisibility(View.GONE);
                    callLogResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (cm.getmContentArray().size() == 1) {
                    // One entry: its text followed by the x_call_log string goes on the first
                    // line, with no highlight.
                    callLogResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    callLogResultHolder.secondTextView.setVisibility(View.GONE);
                    int key = sparseArray4.keyAt(0);
                    callLogResultHolder.firstTextView.setText(sparseArray4.get(key) + ResourceUtils.getString(mActivity, R.string.x_call_log));
                } else if (cm.getmContentArray().size() >= 2) {
                    callLogResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    callLogResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    // Two or more entries: the lowest-keyed entry, plus x_call_log, goes on the
                    // second line, and the next key is highlighted on the first line.
                    int key = sparseArray4.keyAt(0);
                    callLogResultHolder.secondTextView.setText(sparseArray4.get(key) + ResourceUtils.getString(mActivity, R.string.x_call_log));
                    key = sparseArray4.keyAt(1);
                    setCallLogHighlight(callLogResultHolder.firstTextView, cm, key);
                }
                if (mItemListener != null) {
                    callLogResultHolder.rootView.setOnClickListener(mItemListener);
                    callLogResultHolder.rootView.setTag(m);
                }
                break;
            case 11:
                String tempS7 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count7 = m.getCount();
                String tempS8 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreCallLogHolder.titleView.setText(tempS7 + " " + count7 + " " + tempS8);
                if (mItemListener != null) {
                    moreCallLogHolder.rootView.setOnClickListener(mItemListener);
                    moreCallLogHolder.rootView.setTag(m);
                }
                break;
            case 12:
                // Title rows show the model's display name as the section heading.
                titleHolder.titleView.setText(m.getDisplayName());
                break;
            case 13:
                // Remote user row with an op button and an optional server id line.
                loadAvatar(stgUserResultHolder.avatarView, m);
                StgUSearchResultModel stgUSearchResultModel = (StgUSearchResultModel) m;
                // The akeyId shown in the server id line comes from the locally stored user; it
                // stays empty when that user or its akeyId is missing.
                User stgU = UserManager.getInstance().getUserByNameFromLoacl(stgUSearchResultModel.getName());
                String akeyId = "";
                if (stgU != null && !TextUtils.isEmpty(stgU.getAkeyId())) {
                    akeyId = stgU.getAkeyId();
                }
                String jid = stgUSearchResultModel.getName();
                SparseArray<String> stgUserSparseArray = stgUSearchResultModel.getmContentArray();
                highlightKeyword(stgUserResultHolder.nameView, m.getDisplayName());
                // Up to two matched fields, rendered by setStgUserHighlight, which may replace a
                // phone number with the hide_phone text.
                if (stgUSearchResultModel.getmContentArray().size() <= 0) {   //show no name,signature etc
                    stgUserResultHolder.firstTextView.setVisibility(View.GONE);
                    stgUserResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (stgUSearchResultModel.getmContentArray().size() == 1) {
                    stgUserResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    stgUserResultHolder.secondTextView.setVisibility(View.GONE);

                    int key = stgUserSparseArray.keyAt(0);
                    setStgUserHighlight(stgUserResultHolder.firstTextView, stgUSearchResultModel, key);
                } else if (stgUSearchResultModel.getmContentArray().size() >= 2) {
                    stgUserResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = stgUserSparseArray.keyAt(0);
                    setStgUserHighlight(stgUserResultHolder.firstTextView, stgUSearchResultModel, key);

                    stgUserResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    key = stgUserSparseArray.keyAt(1);
                    setStgUserHighlight(stgUserResultHolder.secondTextView, stgUSearchResultModel, key);
                }
                if (AppConfigManager.getInstance().isAllowAutoAddFriend() | UserManager.getInstance().isMyFriend(jid)) {
                    //chat
                    stgUserResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.chat_btn));
                } else if (UserManager.getInstance().isAddedUser(jid)) {
                    //re add
                    stgUserResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.add_again));
                } else {
                    //add friend
                    stgUserResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.add));
                }
                stgUserResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.chat_btn));
                // For this row type the op button is shown and the third line is hidden on each
                // bind.
                stgUserResultHolder.opButton.setVisibility(View.VISIBLE);
                stgUserResultHolder.thirdTextView.setVisibility(View.GONE);

                if (mAddUserListener != null) {
                    stgUserResultHolder.opButton.setOnClickListener(mAddUserListener);
                    // The op button carries the model as its tag, like the root view, so the
                    // add-user listener can tell which row was tapped.
                    stgUserResultHolder.opButton.setTag(m);
                }
                if (mItemListener != null) {
                    stgUserResultHolder.rootView.setOnClickListener(mItemListener);
                    stgUserResultHolder.rootView.setTag(m);
                }
                // Example: jid "u1#s2" with akeyId "a1" shows "@a1:s2". A jid with no "#", or one
                // like "u1#" whose split gives a single part, hides the line and clears its text.
                if (!TextUtils.isEmpty(jid) && jid.contains("#") && jid.split("#").length > 1) {
                    stgUserResultHolder.serverIdView.setVisibility(View.VISIBLE);
                    stgUserResultHolder.serverIdView.setText("@" + akeyId + ":" + jid.split("#")[1]);
                } else {
                    stgUserResultHolder.serverIdView.setText("");
                    stgUserResultHolder.serverIdView.setVisibility(View.GONE);
                }
                break;
            case 14:
                // Remote group row: only the lowest-keyed matched field is shown, on the first
                // line, and the second line stays hidden.
                loadAvatar(stgGroupResultHolder.avatarView, m);
                StgGSearchResultModel stgGSearchResultModel = (StgGSearchResultModel) m;
                SparseArray<String> stgGroupSparseArray = stgGSearchResultModel.getmContentArray();
                highlightKeyword(stgGroupResultHolder.nameView, m.getDisplayName());
                if (stgGSearchResultModel.getmContentArray().size() <= 0) {
                    stgGroupResultHolder.firstTextView.setVisibility(View.GONE);
                    stgGroupResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (stgGSearchResultModel.getmContentArray().size() >= 1) {
                    stgGroupResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    stgGroupResultHolder.secondTextView.setVisibility(View.GONE);

                    int key = stgGroupSparseArray.keyAt(0);
                    setStgGroupHighlight(stgGroupResultHolder.firstTextView, stgGSearchResultModel, key);
                }
                // The op button is labelled request_join and passes the model to the join listener
                // through its tag.
                if (mJoinGroupListener != null) {
                    stgGroupResultHolder.opButton.setOnClickListener(mJoinGroupListener);
                    stgGroupResultHolder.opButton.setTag(m);
                }
                stgGroupResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.request_join));

                if (mItemListener != null) {
                    stgGroupResultHolder.rootView.setOnClickListener(mItemListener);
                    stgGroupResultHolder.rootView.setTag(m);
                }
                break;
            case 15:
                String tempS9 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count9 = m.getCount();
                String tempS10 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreStgGroupHolder.titleView.setText(tempS9 + " " + count9 + " " + tempS10);
                if (mItemListener != null) {
                    moreStgGroupHolder.rootView.setOnClickListener(mItemListener);
                    moreStgGroupHolder.rootView.setTag(m);
                }
                break;
            case 16:
                String tempS11 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count11 = m.getCount();
                String tempS12 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreStgGroupUserHolder.titleView.setText(tempS11 + " " + count11 + " " + tempS12);
                if (mItemListener != null) {
                    moreStgGroupUserHolder.rootView.setOnClickListener(mItemListener);
                    moreStgGroupUserHolder.rootView.setTag(m);
                }
                break;
            case 17:
                // With no name on the model, the title is search_more_after_click formatted with
                // the shown keyword; otherwise box_content_24 followed by the name.
                moreUserHolder.titleView.setText(TextUtils.isEmpty(m.getName()) ? String.format(ResourceUtils.getString(mActivity, R.string.search_more_after_click),mShowSearchKeyWords) : ResourceUtils.getString(mActivity, R.string.box_content_24) + m.getName());
                if (mItemListener != null) {
                    moreUserHolder.rootView.setOnClickListener(mItemListener);
                    moreUserHolder.rootView.setTag(m);
                }
                moreUserHolder.rootView.setVisibility(View.VISIBLE);

                moreUserHolder.titleView.setText(TextUtils.isEmpty(m.getName()) ? String.format(ResourceUtils.getString(mActivity, R.string.search_more_after_click),mShowSearchKeyWords) : ResourceUtils.getString(mActivity, R.string.box_content_24) + m.getName());


                // The local and national sub-rows appear only when the shown keyword passes
                // bonchatJudgePhone and the activity's search type is "user_search" or
                // "global_search".
                if(StringResUtils.bonchatJudgePhone(mShowSearchKeyWords) && ("user_search".equals(mActivity.getmSearchType()) || "global_search".equals(mActivity.getmSearchType()))){

                    moreUserHolder.localView.setVisibility(View.VISIBLE);
                    moreUserHolder.localTitleView.setText(String.format(ResourceUtils.getString(mActivity, R.string.search_more_after_click_l),mShowSearchKeyWords));

                    moreUserHolder.nationalView.setVisibility(View.VISIBLE);
                    moreUserHolder.nationalTitleView.setText(String.format(ResourceUtils.getString(mActivity, R.string.search_more_after_click_n),mShowSearchKeyWords));

                    // Each sub-row gets the same model as its tag, but its own listener.
                    if (mItemListenerL != null ) {
                        moreUserHolder.localView.setTag(m);
                        moreUserHolder.localView.setOnClickListener(mItemListenerL);
                    }

                    if (mItemListenerN != null) {
                        moreUserHolder.nationalView.setTag(m);
                        moreUserHolder.nationalView.setOnClickListener(mItemListenerN);
                    }
                }else {
                    moreUserHolder.titleView.setText(TextUtils.isEmpty(m.getName()) ? String.format(ResourceUtils.getString(mActivity, R.string.search_more_after_click),mShowSearchKeyWords) : ResourceUtils.getString(mActivity, R.string.box_content_24) + m.getName());
                    // In every other case both sub-rows are hidden, so a recycled row does not
                    // keep sub-rows from an earlier phone-number search.
                    moreUserHolder.nationalView.setVisibility(View.GONE);
                    moreUserHolder.localView.setVisibility(View.GONE);
                }



                break;
            case 18:
                String tempS17 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count17 = m.getCount();
                String tempS18 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreBotHolder.titleView.setText(tempS17 + " " + count17 + " " + tempS18);
                if (mItemListener != null) {
                    moreBotHolder.rootView.setOnClickListener(mItemListener);
                    moreBotHolder.rootView.setTag(m);
                }
                break;
            case 19:
                // Channel row, with up to two matched fields rendered by setChannelHighlight.
                loadAvatar(channelResultHolder.avatarView, m);
                ChannelSearchResultModel gm7 = (ChannelSearchResultModel) m;
                SparseArray<String> sparseArray7 = gm7.getmContentArray();
                highlightKeyword(channelResultHolder.nameView, m.getDisplayName());
                if (gm7.getmContentArray().size() <= 0) {
                    channelResultHolder.firstTextView.setVisibility(View.GONE);
                    channelResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (gm7.getmContentArray().size() == 1) {
                    channelResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = sparseArray7.keyAt(0);
                    setChannelHighlight(channelResultHolder.firstTextView, gm7, key);
                    channelResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (gm7.getmContentArray().size() >= 2) {
                    channelResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    channelResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    int key = sparseArray7.keyAt(0);
                    setChannelHighlight(channelResultHolder.firstTextView, gm7, key);
                    key = sparseArray7.keyAt(1);
                    setChannelHighlight(channelResultHolder.secondTextView, gm7, key);
                }
                if (mItemListener != null) {
                    channelResultHolder.rootView.setOnClickListener(mItemListener);
                    channelResultHolder.rootView.setTag(m);
                }
                break;
            case 20:
                // Remote channel row. Any non-empty content array takes the first-line-only
                // branch, so just the lowest-keyed field is shown.
                loadAvatar(stgChannelResultHolder.avatarView, m);
                StgChannelSearchResultModel stgChannelSearchResultModel = (StgChannelSearchResultModel) m;
                SparseArray<String> stgChannelSparseArray = stgChannelSearchResultModel.getmContentArray();
                highlightKeyword(stgChannelResultHolder.nameView, m.getDisplayName());
                if (stgChannelSearchResultModel.getmContentArray().size() <= 0) {
                    stgChannelResultHolder.firstTextView.setVisibility(View.GONE);
                    stgChannelResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (stgChannelSearchResultModel.getmContentArray().size() >= 1) {
                    stgChannelResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    stgChannelResultHolder.secondTextView.setVisibility(View.GONE);

                    int key = stgChannelSparseArray.keyAt(0);
                    setStgChannelHighlight(stgChannelResultHolder.firstTextView, stgChannelSearchResultModel, key);
                } else if (stgChannelSearchResultModel.getmContentArray().size() >= 2) {
                    stgChannelResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = stgChannelSparseArray.keyAt(0);
                    setStgChannelHighlight(stgChannelResultHolder.firstTextView, stgChannelSearchResultModel, key);

                    stgChannelResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    key = stgChannelSparseArray.keyAt(1);
                    setStgChannelHighlight(stgChannelResultHolder.secondTextView, stgChannelSearchResultModel, key);
                }
                // The op button is labelled follow_channel and hands the model to the follow
                // listener through its tag.
                if (mFollowChannelListener != null) {
                    stgChannelResultHolder.opButton.setOnClickListener(mFollowChannelListener);
                    stgChannelResultHolder.opButton.setTag(m);
                }
                stgChannelResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.follow_channel));

                if (mItemListener != null) {
                    stgChannelResultHolder.rootView.setOnClickListener(mItemListener);
                    stgChannelResultHolder.rootView.setTag(m);
                }
                break;
            case 21:
                String tempS19 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count19 = m.getCount();
                String tempS20 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreStgChannelHolder.titleView.setText(tempS19 + " " + count19 + " " + tempS20);
                if (mItemListener != null) {
                    moreStgChannelHolder.rootView.setOnClickListener(mItemListener);
                    moreStgChannelHolder.rootView.setTag(m);
                }
                break;
            case 22:
                String tempS21 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count21 = m.getCount();
                String tempS22 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreChannelHolder.titleView.setText(tempS21 + " " + count21 + " " + tempS22);
                if (mItemListener != null) {
                    moreChannelHolder.rootView.setOnClickListener(mItemListener);
                    moreChannelHolder.rootView.setTag(m);
                }
                break;
            case 23:
                // Bot row, bound like the channel row but through setBotHighlight.
                loadAvatar(botResultHolder.avatarView, m);
                BotSearchResultModel bm = (BotSearchResultModel) m;
                SparseArray<String> botArray = bm.getmContentArray();
                highlightKeyword(botResultHolder.nameView, m.getDisplayName());
                if (bm.getmContentArray().size() <= 0) {
                    botResultHolder.firstTextView.setVisibility(View.GONE);
                    botResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (bm.getmContentArray().size() == 1) {
                    botResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = botArray.keyAt(0);
                    setBotHighlight(botResultHolder.firstTextView, bm, key);
                    botResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (bm.getmContentArray().size() >= 2) {
                    botResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    botResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    int key = botArray.keyAt(0);
                    setBotHighlight(botResultHolder.firstTextView, bm, key);
                    key = botArray.keyAt(1);
                    setBotHighlight(botResultHolder.secondTextView, bm, key);
                }
                if (mItemListener != null) {
                    botResultHolder.rootView.setOnClickListener(mItemListener);
                    botResultHolder.rootView.setTag(m);
                }
                break;
            case 24:
                // Remote bot row. As with remote channels, any non-empty content array shows only
                // the lowest-keyed field.
                loadAvatar(stgBotResultHolder.avatarView, m);
                StgBotSearchResultModel stgBotSearchResultModel = (StgBotSearchResultModel) m;
                SparseArray<String> stgBotSparseArray = stgBotSearchResultModel.getmContentArray();
                highlightKeyword(stgBotResultHolder.nameView, m.getDisplayName());
                if (stgBotSearchResultModel.getmContentArray().size() <= 0) {
                    stgBotResultHolder.firstTextView.setVisibility(View.GONE);
                    stgBotResultHolder.secondTextView.setVisibility(View.GONE);
                } else if (stgBotSearchResultModel.getmContentArray().size() >= 1) {
                    stgBotResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    stgBotResultHolder.secondTextView.setVisibility(View.GONE);

                    int key = stgBotSparseArray.keyAt(0);
                    setStgBotHighlight(stgBotResultHolder.firstTextView, stgBotSearchResultModel, key);
                } else if (stgBotSearchResultModel.getmContentArray().size() >= 2) {
                    stgBotResultHolder.firstTextView.setVisibility(View.VISIBLE);
                    int key = stgBotSparseArray.keyAt(0);
                    setStgBotHighlight(stgBotResultHolder.firstTextView, stgBotSearchResultModel, key);

                    stgBotResultHolder.secondTextView.setVisibility(View.VISIBLE);
                    key = stgBotSparseArray.keyAt(1);
                    setStgBotHighlight(stgBotResultHolder.secondTextView, stgBotSearchResultModel, key);
                }
                // The op button is labelled follow_bot and passes the model to followBotListener
                // through its tag.
                if (followBotListener != null) {
                    stgBotResultHolder.opButton.setOnClickListener(followBotListener);
                    stgBotResultHolder.opButton.setTag(m);
                }
                stgBotResultHolder.opButton.setText(ResourceUtils.getString(mActivity, R.string.follow_bot));

                if (mItemListener != null) {
                    stgBotResultHolder.rootView.setOnClickListener(mItemListener);
                    stgBotResultHolder.rootView.setTag(m);
                }
                break;
            case 25:
                String tempS23 = ResourceUtils.getString(mActivity, R.string.check_all);
                int count23 = m.getCount();
                String tempS24 = ResourceUtils.getString(mActivity, R.string.x_result);
                moreBotResultHolder.titleView.setText(tempS23 + " " + count23 + " " + tempS24);
                if (mItemListener != null) {
                    moreBotResultHolder.rootView.setOnClickListener(mItemListener);
                    moreBotResultHolder.rootView.setTag(m);
                }
                break;
        }

        // The returned view is the one stored in the holder's tag, so the ListView can hand it
        // back for a later row of the same type.
        return convertView;
    }

    /**
     * 加载头像
     */
    protected void loadAvatar(ImageView avatarView, SearchResultModel m) {
        // Chooses an avatar loader from the model type. Message rows choose from their chat type
        // instead, and types with no case here leave the image view unchanged.
        if (m == null) {
            Log.w(TAG, " m is null some error happened");
            return;
        }
        int type = m.getType();
        String conversationType;
        switch (type) {
            case 1:
                loadUserAvatar(avatarView, m);
                break;
            case 3:
                loadGroupAvatar(avatarView, m);
                break;
            case 5:
                // Chat types other than group, single, channel and bot load nothing, so the image
                // view keeps its previous picture.
                conversationType = ((MSearchResultModel) m).getmChatType();
                if ("group".equals(conversationType)) {
                    loadGroupAvatar(avatarView, m);
                } else if ("single".equals(conversationType)) {
                    loadUserAvatar(avatarView, m);
                } else if ("channel".equals(conversationType)) {
                    loadChannelAvatar(avatarView, m);
                } else if ("bot".equals(conversationType)) {
                    loadBotAvatar(avatarView, m);
                }
                break;
            case 10:
                loadUserAvatar(avatarView, m);
                break;
            case 13:
                // The Stg types look up temporary caches: getOneTempUser,
                // getOneGroupFromTempGroup, getTempChannelByName and getTempBotByName, rather than
                // the regular ones.
                loadTempUserAvatar(avatarView, m);
                break;
            case 14:
                loadTempGroupAvatar(avatarView, m);
                break;
            case 19:
                loadChannelAvatar(avatarView, m);
                break;
            case 20:
                loadTempChannelAvatar(avatarView, m);
                break;
            case 23:
                loadBotAvatar(avatarView, m);
                break;
            case 24:
                loadTempBotAvatar(avatarView, m);
                break;
        }
    }

    /**
     * Resolves the bot by the model's name. When none is found it sets the default bot drawable
     * directly; otherwise it loads the bot's avatar key, with ai_bot_head as the fallback for
     * custom bots and ic_default_bot for the rest.
     */
    private void loadBotAvatar(ImageView avatarView, SearchResultModel m) {
        AKBot bot = BotManager.getSingleton().getBotByName(m.getName());
        if (bot == null) {
            Log.w(TAG, "channel is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_bot);
            return;
        }
        GlideImageManager.getInstance().displayBot(bot.avatarKey, avatarView, bot.isCustom ? R.drawable.ai_bot_head : R.drawable.ic_default_bot);
    }

    /**
     * Same as loadBotAvatar, but the bot comes from the temporary bot cache used for remote
     * results.
     */
    private void loadTempBotAvatar(ImageView avatarView, SearchResultModel m) {
        AKBot stgBot = BotManager.getSingleton().getTempBotByName(m.getName());
        if (stgBot == null) {
            Log.w(TAG, "stg bot is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_bot);
            return;
        }
        GlideImageManager.getInstance().displayBot(stgBot.avatarKey, avatarView, stgBot.isCustom ? R.drawable.ai_bot_head : R.drawable.ic_default_bot);
    }

    /**
     * Loads a known channel's avatar by its avatar key, or sets the default channel drawable when
     * the name finds no channel.
     */
    private void loadChannelAvatar(ImageView avatarView, SearchResultModel m) {
        AKChannel channel = ChannelManager.getSingleton().getChannelByName(m.getName());
        if (channel == null) {
            Log.w(TAG, "channel is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_channel);
            return;
        }
        GlideImageManager.getInstance().displayChannel(channel.avatarKey, avatarView);
    }

    /**
     * Remote variant of loadChannelAvatar, reading the channel from the temporary channel cache.
     */
    private void loadTempChannelAvatar(ImageView avatarView, SearchResultModel m) {
        AKChannel stgChannel = ChannelManager.getSingleton().getTempChannelByName(m.getName());
        if (stgChannel == null) {
            Log.w(TAG, "stg channel is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_channel);
            return;
        }
        GlideImageManager.getInstance().displayChannel(stgChannel.avatarKey, avatarView);
    }

    /**
     * Remote variant of loadGroupAvatar, reading the group from the temporary group cache and
     * falling back to the default group drawable.
     */
    private void loadTempGroupAvatar(ImageView avatarView, SearchResultModel m) {
        Group stgGroup = GroupManager.getInstance().getOneGroupFromTempGroup(m.getName());
        if (stgGroup == null) {
            Log.w(TAG, "stg group is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_group);
            return;
        }
        GlideImageManager.getInstance().displayGroupAvatar(stgGroup, avatarView);
    }

    /**
     * Remote variant of loadUserAvatar; a missing temporary user gets the default male drawable.
     */
    private void loadTempUserAvatar(ImageView avatarView, SearchResultModel m) {
        User u = UserManager.getInstance().getOneTempUser(m.getName());
        if (u == null) {
            Log.w(TAG, " stg user is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_male);
            return;
        }
        GlideImageManager.getInstance().displayUserAvatar(u, avatarView);
    }

    /**
     * Looks the group up by its simple name, as stored in the model's name field.
     */
    private void loadGroupAvatar(ImageView avatarView, SearchResultModel m) {
        Group g = GroupManager.getInstance().getGroupBySimpleName(m.getName());
        if (g == null) {
            Log.w(TAG, "group is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_group);
            return;
        }
        GlideImageManager.getInstance().displayGroupAvatar(g, avatarView);
    }

    /**
     * Resolves the user for a user, call log or single-chat message row and hands it to
     * displayUserAvatar.
     */
    private void loadUserAvatar(ImageView avatarView, SearchResultModel m) {
        User u;
        // The logged-in user is read through getUserMe; any other name goes through
        // getUserInfoByName.
        if (AppConfigManager.getInstance().getUsername().equals(m.getName())) {
            u = UserManager.getInstance().getUserMe();
        } else {
            u = UserManager.getInstance().getUserInfoByName(m.getName(), false, false);
        }

        if (u == null) {
            Log.w(TAG, "user is null some error happened");
            avatarView.setImageResource(R.drawable.ic_default_male);
            return;
        }
        GlideImageManager.getInstance().displayUserAvatar(u, avatarView);
    }

    /**
     * Attached in getView to the root of every non-title row. Setting it after rows are drawn
     * affects only rows bound afterwards.
     */
    public void setmItemListener(View.OnClickListener mItemListener) {
        this.mItemListener = mItemListener;
    }

    /**
     * Used only by type 17 rows, on the national sub-row, when the keyword passes the phone check.
     */
    public void setmItemListenerN(View.OnClickListener mItemListener) {
        this.mItemListenerN = mItemListener;
    }
    /**
     * Used only by type 17 rows, on the local sub-row, under the same condition as the national
     * listener.
     */
    public void setmItemListenerL(View.OnClickListener mItemListener) {
        this.mItemListenerL = mItemListener;
    }

    /**
     * Attached to the op button of type 13 rows, with the model as the button's tag.
     */
    public void setmAddUserListener(View.OnClickListener mAddUserListener) {
        this.mAddUserListener = mAddUserListener;
    }

    /**
     * Attached to the request_join button of type 14 rows.
     */
    public void setmJoinGroupListener(View.OnClickListener mJoinGroupListener) {
        this.mJoinGroupListener = mJoinGroupListener;
    }

    /**
     * Attached to the follow_channel button of type 20 rows.
     */
    public void setmFollowChannelListener(View.OnClickListener mFollowChannelListener) {
        this.mFollowChannelListener = mFollowChannelListener;
    }

    /**
     * Attached to the follow_bot button of type 24 rows.
     */
    public void setFollowBotListener(View.OnClickListener mFollowBotListener) {
        this.followBotListener = mFollowBotListener;
    }

    /**
     * Views of a type 1 row. orgView is filled or hidden by setUserHighlight from the user's
     * organisation name.
     */
    class UserResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView orgView;
        private TextView secondTextView;
    }

    /**
     * Views of a type 2 "check all" row; the other "check all" holders have the same two fields.
     */
    class MoreResultHolder {
        private View rootView;
        private TextView titleView;
    }

    class GroupResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
    }

    class MoreGroupHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 5 message row, where contentView receives the text built by setMessageText.
     */
    class MessageResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView;
    }

    class MoreMessageHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 10 call log row, filled with the raw entry text on one line and a
     * highlighted field on the other.
     */
    class CallLogResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
    }

    class MoreCallLogHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 12 section title row, which has no root view or click target.
     */
    class TitleHolder {
        private TextView titleView;
    }

    class StgUserResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
        private TextView thirdTextView;
        private Button opButton;
        private TextView serverIdView;
    }

    /**
     * Views of a type 14 remote group row. secondTextView is kept but hidden on each bind.
     */
    class StgGroupResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
        private Button opButton;
    }

    class MoreStgGroupHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreStgGroupUserHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 17 row: the main title plus the national and local sub-rows and their
     * titles.
     */
    class MoreUserHolder {
        private View rootView;
        private TextView titleView;
        private View nationalView;
        private TextView nationalTitleView;
        private View localView;
        private TextView localTitleView;
    }

    class MoreBotHolder {
        private View rootView;
        private TextView titleView;
    }

    class ChannelResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
    }

    class BotResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
    }


    /**
     * Views of a type 20 remote channel row; type 24 uses the same set of views.
     */
    class StgChannelResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
        private Button opButton;
    }

    class StgBotResultHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView firstTextView;
        private TextView secondTextView;
        private Button opButton;
    }

    class MoreStgChannelHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreChannelHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreBotResultHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * A null list is ignored, so the current rows stay on screen. Otherwise the new list object
     * replaces the old one and the ListView redraws.
     */
    public void refreshList(List<SearchResultModel> chatSearchResultModelList) {
        if (chatSearchResultModelList != null) {
            this.models = chatSearchResultModelList;
            notifyDataSetChanged();
        }
    }

    //把其中一条搜索结果从搜索结果列表中移除
    public boolean removeAResult(SearchResultModel m) {
        // A null model is rejected without touching the list.
        if (m == null) {
            Log.w(TAG, "result is null remove failed");
            return false;
        }
        // List.remove(Object) drops the first element equal to the model; the view is redrawn only
        // when something was removed.
        boolean b = models.remove(m);
        if (b) {
            notifyDataSetChanged();
        }
        return b;
    }

    /**
     * Sets the string every highlight helper searches for. It does not redraw, so callers need
     * refreshList or notifyDataSetChanged to see its effect.
     */
    public void setmSearchKeyWords(String mSearchKeyWords) {
        this.mSearchKeyWords = mSearchKeyWords;
    }

    /**
     * Sets the string shown in type 17 titles and tested for the phone check; it does not redraw
     * either.
     */
    public void setmShowSearchKeyWords(String mShowSearchKeyWords) {
        this.mShowSearchKeyWords = mShowSearchKeyWords;
    }

    /**
     * Colours only the first match. Example: "Team Alpha" with keyword "alpha" lowercases to "team
     * alpha", finds index 5 and colours 5..10 in the original text. With no match the text is set
     * uncoloured.
     */
    private void highlightKeyword(TextView tv, String s) {
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        int index = s.toLowerCase().indexOf(mSearchKeyWords);
        if (-1 != index) {
            int color = mActivity.getResources().getColor(R.color.main_green);
            builder.setSpan(new ForegroundColorSpan(color), index, index + mSearchKeyWords.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tv.setText(builder);
    }

    /**
     * Builds "prefix:snippet" for one user field and colours the keyword in it, then shows or
     * hides the org line for the given user.
     */
    private void setUserHighlight(TextView firstTextView, TextView orgView, USearchResultModel m, int key, User user) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        // Keys outside these five leave prefix as the empty literal it starts with, so the line
        // begins with the colon.
        switch (key) {
            case 4098:
                prefix = ResourceUtils.getString(mActivity, R.string.asimid);
                break;
            case 4099:
                prefix = ResourceUtils.getString(mActivity, R.string.nickname);
                break;
            case 4100:
                prefix = ResourceUtils.getString(mActivity, R.string.signature);
                break;
            case 4097:
                prefix = ResourceUtils.getString(mActivity, R.string.mobile_no);
                break;
            case 4101:
                prefix = ResourceUtils.getString(mActivity, R.string.region);
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        String contentStr = m.getmContentArray().get(key);
        //显示手机号的时候用区号+电话号格式
        if(key == 4097){
            // Phone numbers are reformatted with the country found for the number before
            // searching, so the keyword is located in the formatted text, not in the raw number.
            contentStr = AkeyChatUtils.newShowPhone(contentStr,AppConfigManager.getInstance().getCountryBeanByPhone(contentStr));
        }
        // Example: content "abcdefghijkl", keyword "gh", prefix of length 8. The match at 6 trims
        // to "...defghijk..."; searching that again gives 6, so the span runs from 6+8+1=15 to 17,
        // which is "gh" after the 9 characters of "prefix:".
        int keywordIndex = contentStr.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), contentStr);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);

        // Runs even when the field line was filled, so the org line follows the user, not the
        // matched field.
        String orgName = OrgDepartmentManger.getUserSimpleOrgName(user);
        if (TextUtils.isEmpty(orgName)) {
            orgView.setVisibility(View.GONE);
        } else {
            orgView.setText(orgName);
            orgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a highlighted "prefix:snippet" line for one call log field; the search, trimming and
     * offsets work as in setUserHighlight.
     */
    private void setCallLogHighlight(TextView firstTextView, CSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        // Any key other than these three takes its prefix from EmptyTextProvider.
        switch (key) {
            case 5122:
                prefix = ResourceUtils.getString(mActivity, R.string.asimid);
                break;
            case 5124:
                prefix = ResourceUtils.getString(mActivity, R.string.nickname);
                break;
            case 5123:
                prefix = ResourceUtils.getString(mActivity, R.string.mobile_no);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        // The keyword is searched again in the trimmed string, because a leading "..." shifts
        // positions; the prefix length plus one for the colon then moves the span into the full
        // line.
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }


    /**
     * Renders one group field. Member matches come as a JSON list of names shown one after
     * another; other fields follow the usual trimmed single-match path.
     */
    private void setGroupHighlight(TextView firstTextView, GSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        switch (key) {
            case 4353:
                prefix = ResourceUtils.getString(mActivity, R.string.group_akey_id);
                break;
            case 4355:
                prefix = ResourceUtils.getString(mActivity, R.string.group_description);
                break;
            case 4354:
                prefix = ResourceUtils.getString(mActivity, R.string.include_mem);
                break;
        }
        // The member field is a JSON array string of names. The list is not trimmed, and each name
        // gets its own coloured span.
        if (key == 4354) {
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(":");
            String s = m.getmContentArray().get(key);
            int color = mActivity.getResources().getColor(R.color.main_green);
            // Parsed with fastjson; the offsets below count the separator string placed between
            // names.
            JSONArray array = JSON.parseArray(s);
            int[] highlightStarts = new int[array.size()];
            for (int i = 0; i < array.size(); i++) {
                if (i > 0 && i < array.size()) {
                    sb.append(ResourceUtils.getString(mActivity, R.string.splitflag));
                }
                String kw = array.getString(i);
                // Example: after "pre:" (4 characters), names "tom" then "atom" with keyword "to"
                // and a separator of length k. The first span starts at 4+0=4, and the second at
                // 4+3+k+1.
                highlightStarts[i] = sb.length() + kw.toLowerCase().indexOf(mSearchKeyWords);
                sb.append(kw);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            for (int i = 0; i < highlightStarts.length; i++) {
                int j = highlightStarts[i];
                builder.setSpan(new ForegroundColorSpan(color), j, j + mSearchKeyWords.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            firstTextView.setText(builder);
            return;
        }
        // Non-member fields: search, trim with showHighlightAndAbbreviate, re-search the trimmed
        // text and shift by prefix length plus one for the colon.
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Renders one channel field as "prefix:snippet" with the keyword coloured; the four known keys
     * choose the label, and any other key gets the EmptyTextProvider prefix.
     */
    private void setChannelHighlight(TextView firstTextView, ChannelSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        switch (key) {
            case 5380:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_name);
                break;
            case 5377:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_id);
                break;
            case 5379:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_intro);
                break;
            case 5378:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_org);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Renders one bot field the same way, labelled bot_name, bot_des or bot_id for its three keys.
     */
    private void setBotHighlight(TextView firstTextView, BotSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        switch (key) {
            case 5383:
                prefix = ResourceUtils.getString(mActivity, R.string.bot_name);
                break;
            case 5382:
                prefix = ResourceUtils.getString(mActivity, R.string.bot_des);
                break;
            case 5381:
                prefix = ResourceUtils.getString(mActivity, R.string.bot_id);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Remote user variant of setUserHighlight. It can hide a phone number and cuts a compound
     * keyword down before searching.
     */
    private void setStgUserHighlight(TextView firstTextView, StgUSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        m.getName();
        String prefix = "";
        switch (key) {
            case 4098:
                prefix = ResourceUtils.getString(mActivity, R.string.asimid);
                break;
            case 4099:
                prefix = ResourceUtils.getString(mActivity, R.string.nickname);
                break;
            case 4100:
                prefix = ResourceUtils.getString(mActivity, R.string.signature);
                break;
            case 4097:
                prefix = ResourceUtils.getString(mActivity, R.string.mobile_no);
                break;
            case 4101:
                prefix = ResourceUtils.getString(mActivity, R.string.region);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        String keyContent = m.getmContentArray().get(key);

        // A phone field longer than the keyword is replaced by the hide_phone text. Example:
        // keyword "138" against an 11-digit number shows "prefix:" plus hide_phone; only an
        // exact-length match is shown and highlighted.
        if (key == 4097 && m.getmContentArray().get(4097).length() > mSearchKeyWords.length()) {
            sb.append(StringResUtils.getStrByResId(R.string.hide_phone));
            firstTextView.setText(sb.toString());
            return;
        }

        String searchStr = mSearchKeyWords;
        // When the keyword holds the spliced form, only the part before the first ":" is searched
        // and highlighted. Example: "abc:xyz" searches for "abc", and the span is 3 characters
        // wide.
        if (StringResUtils.isContainsSplicerName(searchStr)) {
            searchStr = mSearchKeyWords.split(":")[0];
        }

        int keywordIndex = keyContent.toLowerCase().indexOf(searchStr);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + searchStr.length(), keyContent);
        // Positions are found again in the trimmed text, then shifted by the prefix length plus
        // one for the colon.
        int highlightStart = s.toLowerCase().indexOf(searchStr) + prefix.length() + 1;
        int highlightEnd = highlightStart + searchStr.length();
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Remote group variant of setGroupHighlight; the member list and the single-field paths build
     * their offsets the same way.
     */
    private void setStgGroupHighlight(TextView firstTextView, StgGSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        switch (key) {
            case 4353:
                prefix = ResourceUtils.getString(mActivity, R.string.group_akey_id);
                break;
            case 4355:
                prefix = ResourceUtils.getString(mActivity, R.string.group_description);
                break;
            case 4354:
                prefix = ResourceUtils.getString(mActivity, R.string.include_mem);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        if (key == 4354) {
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(":");
            String s = m.getmContentArray().get(key);
            // Only the names are added after the colon, and the offsets below count them.
            int color = mActivity.getResources().getColor(R.color.main_green);
            JSONArray array = JSON.parseArray(s);
            int[] highlightStarts = new int[array.size()];
            for (int i = 0; i < array.size(); i++) {
                // A separator goes before every name except the first.
                if (i > 0) {
                    sb.append(ResourceUtils.getString(mActivity, R.string.splitflag));
                }
                String kw = array.getString(i);
                // As in the other paths, the name is lowercased before the search.
                highlightStarts[i] = sb.length() + kw.toLowerCase().indexOf(mSearchKeyWords);
                sb.append(kw);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            // One span per name, each as long as the keyword, starting at the offset recorded
            // before that name was added.
            for (int i = 0; i < highlightStarts.length; i++) {
                int j = highlightStarts[i];
                builder.setSpan(new ForegroundColorSpan(color), j, j + mSearchKeyWords.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            firstTextView.setText(builder);
            return;
        }
        // Non-member fields of a remote group use the common trimmed single-match path.
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Remote channel variant of setChannelHighlight, with the same labels and the same offset
     * arithmetic.
     */
    private void setStgChannelHighlight(TextView firstTextView, StgChannelSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        switch (key) {
            case 5380:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_name);
                break;
            case 5377:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_id);
                break;
            case 5379:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_intro);
                break;
            case 5378:
                prefix = ResourceUtils.getString(mActivity, R.string.channel_org);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Remote bot variant of setBotHighlight, with the same labels and the same offset arithmetic.
     */
    private void setStgBotHighlight(TextView firstTextView, StgBotSearchResultModel m, int key) {
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String prefix = "";
        switch (key) {
            case 5383:
                prefix = ResourceUtils.getString(mActivity, R.string.bot_name);
                break;
            case 5382:
                prefix = ResourceUtils.getString(mActivity, R.string.bot_des);
                break;
            case 5381:
                prefix = ResourceUtils.getString(mActivity, R.string.bot_id);
                break;
            default:
                prefix = EmptyTextProvider.getEmptyString();
                break;
        }
        String content = m.getmContentArray().get(key);
        int keywordIndex = content.toLowerCase().indexOf(mSearchKeyWords);
        String s = showHighlightAndAbbreviate(keywordIndex, keywordIndex + mSearchKeyWords.length(), content);
        int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + prefix.length() + 1;
        int highlightEnd = highlightStart + mSearchKeyWords.length();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(":");
        sb.append(s);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        int color = mActivity.getResources().getColor(R.color.main_green);
        builder.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        firstTextView.setText(builder);
    }

    /**
     * Cuts text to about mContextLength characters on each side of the match. It returns only the
     * string, so callers find the match again in the result.
     */
    private String showHighlightAndAbbreviate(int highlightStart, int highlightEnd, String s) {
        //截取字符
        if (highlightStart > mContextLength) {
            s = "..." + s.substring(highlightStart - mContextLength);
            highlightEnd = highlightEnd - highlightStart + mContextLength + "...".length();
        }
        //截取字符<----结尾
        if ((highlightEnd + mContextLength) < s.length()) {
            s = s.substring(0, highlightEnd + mContextLength) + "...";
        }
        return s;
    }

    //消息搜索
    private void setMessageText(TextView textView, MSearchResultModel m, int key) {
        // Fills the content line of a message row. It shows the sender label, then either a count
        // of related records, the highlighted message text, or the burn-after-read notice.
        if (m == null) {
            Log.w(TAG, "m is null set nickname is failed");
            return;
        }
        String displayName = "";
        // Only key 4609 gets a sender label. It is the you string for the logged-in user, the
        // sender's display name for a known user, and otherwise stays empty.
        switch (key) {
            case 4609:
                String msgFrom = m.getmSrc();
                if (AppConfigManager.getInstance().getUsername().equals(msgFrom)) {
                    displayName = ResourceUtils.getString(mActivity, R.string.you);
                } else {
                    User u = UserManager.getInstance().getUserInfoByName(msgFrom, false, false);
                    if (u != null) {
                        displayName = u.getDisplayName();
                    }
                }
                break;
            default:
                displayName = EmptyTextProvider.getEmptyString();
                break;
        }
        StringBuilder sb = new StringBuilder();
        int prefixLen = 0;
        // A label that differs from EmptyTextProvider's string is written as "label:", and
        // prefixLen counts that colon in the offsets below.
        if (!EmptyTextProvider.getEmptyString().equals(displayName)) {
            prefixLen = 1;
            sb.append(displayName);
            sb.append(":");
        }
        // With more than one matching message the line shows x_relate_chat_record formatted with
        // the count, and the label built above is not used.
        if (m.getmMsgCount() > 1) {
            textView.setText(ResourceUtils.getString(mActivity, R.string.x_relate_chat_record, m.getmMsgCount()));
        } else {
            //单条消息
            if ("never_burn".equals(m.getmDestroy())) {
                String s = m.getmContentArray().get(key);
                // Offsets include the label and colon. Example: label "Ann", text "hello world
                // again", keyword "wor" at 6 gives a span from 6+3+1=10 to 13.
                int highlightStart = s.toLowerCase().indexOf(mSearchKeyWords) + displayName.length() + prefixLen;
                int highlightEnd = highlightStart + mSearchKeyWords.length();
                //截取字符
                if ((highlightEnd + mContextLength) < s.length()) {
                    // The cut subtracts the label and colon again, so three characters after the
                    // match remain. In the example, 13+3-4 keeps "hello world ", 12 characters,
                    // with no ellipsis added at either end.
                    s = s.substring(0, highlightEnd + mContextLength - displayName.length() - prefixLen);
                }
                sb.append(s);
                SpannableStringBuilder builder2 = new SpannableStringBuilder(sb.toString());
                int highlightColor2 = mActivity.getResources().getColor(R.color.main_green);
                builder2.setSpan(new ForegroundColorSpan(highlightColor2), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(builder2);
            } else if ("burn_after_read".equals(m.getmDestroy())) {
                String burnMessage = ResourceUtils.getString(mActivity, R.string.this_is_should_burn_msg);
                sb.append(burnMessage);
                textView.setText(sb.toString());
            }
        }
    }
}
