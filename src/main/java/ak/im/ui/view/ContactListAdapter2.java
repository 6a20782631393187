/*
 * Binds a ListView of contacts that mixes users, bots and groups, reusing each row through a
 * holder kept in the view's tag. Users and bots get a letter header when their sort letters differ
 * from those of the previous row. The position of each shown header is recorded in a map keyed by
 * the lowercased letters, which getMap hands out. Any element that is neither a User nor an AKBot
 * is treated as a Group and shows a member count when the app config allows it. One click listener
 * serves all rows and finds the element through the root view's tag.
 */
package ak.im.ui.view;

import ak.im.module.AKBot;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.HashMap;
import java.util.List;

public class ContactListAdapter2 extends BaseAdapter {
    private Context context;
    private List<?> data;
    /**
     * Filled only as getView binds header rows, so it holds only the letters whose headers have
     * been displayed so far; binding the same letter again overwrites its position.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<>();
    private int selectedIndex = 0;
    private View.OnClickListener itemClickListener;

    public ContactListAdapter2(Context context, List<?> data) {
        this.context = context;
        this.data = data;
    }

    public static class ContactViewHolder {
        public ImageView avatarView, iconView;
        public TextView catalogText, nameText, sizeText;
        public View rootView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ContactViewHolder holder;
        Object item = data.get(position);
        User user = null;
        Group muc = null;
        AKBot bot = null;
        // A fresh row looks up its views once and stores them in the holder; a recycled row reuses
        // that holder.
        if (null == convertView) {
            holder = new ContactViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.new_contact_fragment_item, null);
            holder.sizeText = view.findViewById(R.id.size);
            holder.avatarView = view.findViewById(R.id.head_img);
            holder.iconView = view.findViewById(R.id.icon);
            holder.nameText = view.findViewById(R.id.name);
            holder.catalogText = view.findViewById(R.id.catalog);
            holder.rootView = view.findViewById(R.id.root);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.rootView.setTag(item);
        String name;
        String lastName;
        boolean flag = false;
        if (item instanceof User) {
            user = (User) item;
        } else if (item instanceof AKBot) {
            bot = (AKBot) item;
        } else {
            muc = (Group) item;
        }
        // The optional parts are hidden first because a recycled row may still show a header or a
        // member count from its previous element.
        holder.catalogText.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.sizeText.setVisibility(View.GONE);
        if (null != user) {
            holder.catalogText.setText(user.getSortLetters());
            if (0 == position) {
                // 如果是第0个元素，直接显示出来
                flag = true;
            } else {
                if (position > 0) {
                    // The previous element is cast to User, so the element before a user must also
                    // be a user.
                    User preUser = (User) data.get(position - 1);
                    name = user.getSortLetters();
                    lastName = preUser.getSortLetters();
                    // 如果是其他不是第一个元素，开始判断该元素的首字母是否和前一个元素相同
                    if (!name.equals(lastName)) {
                        // 如果不相同，显示出来
                        flag = true;
                    }

                }
            }
            if (flag) {
                // Example: sort letters A, A, B at positions 0 to 2 show headers at 0 and 2 and
                // store a→0 and b→2.
                letterPositions.put(holder.catalogText.getText().toString().toLowerCase(), position);
                holder.catalogText.setVisibility(View.VISIBLE);
            }
            GlideImageManager.getInstance().displayUserAvatar(user, holder.avatarView);
            // Falls back to the account name when there is no display name.
            name = user.getDisplayNameWithoutOrgAndGroup();
            if (name == null)
                name = user.getName();
            holder.nameText.setText(name);
        } else if (null != bot) {
            holder.catalogText.setText(bot.getSortLetters());
            if (0 == position) {
                // 如果是第0个元素，直接显示出来
                flag = true;
            } else {
                if (position > 0) {
                    // Same rule as for users: the element before a bot must also be a bot.
                    AKBot preBot = (AKBot) data.get(position - 1);
                    name = bot.getSortLetters();
                    lastName = preBot.getSortLetters();
                    // 如果是其他不是第一个元素，开始判断该元素的首字母是否和前一个元素相同
                    if (!name.equals(lastName)) {
                        // 如果不相同，显示出来
                        flag = true;
                    }

                }
            }
            if (flag) {
                letterPositions.put(holder.catalogText.getText().toString().toLowerCase(), position);
                holder.catalogText.setVisibility(View.VISIBLE);
            }
            // Custom bots and other bots get different default avatars.
            GlideImageManager.getInstance()
                    .displayBot(bot.avatarKey, holder.avatarView, bot.isCustom ? R.drawable.ai_bot_head : R.drawable.ic_default_bot);
            holder.nameText.setText((bot.nick));

        } else if (null != muc) {
            // The icon and the count follow the same config switch, so they appear or hide
            // together.
            holder.iconView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
            holder.sizeText.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
            holder.sizeText.setText(String.valueOf(muc.getMemberMap().size()));
            GlideImageManager.getInstance().displayGroupAvatar(muc, holder.avatarView);
            holder.nameText.setText(muc.getNickName());
        }

        holder.rootView.setOnClickListener(itemClickListener);
        return view;
    }

    public void setItemClick(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HashMap<String, Integer> getMap() {
        return letterPositions;
    }
}
