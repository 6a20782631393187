/*
 * Fills an emoji grid in which each cell shows one of four things: the delete key, a blank filler,
 * the emoji as text, or the emoji as an image. The choice depends on the item's id, its character
 * and the showImage flag. Cells are recycled through a holder kept in the view tag, and filled
 * cells carry their ChatEmoji as the text view's tag.
 */
package ak.im.ui.view;

import ak.im.module.ChatEmoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import carrot.chat.com.R;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChatEmoji> emojis;

    /**
     * Fixed from the list size at construction, so later changes to the list do not change the
     * number of cells.
     */
    private int count = 0;

    private boolean showImage = false;

    public EmojiAdapter(Context context, List<ChatEmoji> datas, int chatType, boolean showImage) {
        inflater = LayoutInflater.from(context);
        emojis = datas;
        count = datas.size();
        this.showImage = showImage;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatEmoji emoji = emojis.get(position);
        EmojiViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new EmojiViewHolder();
            convertView = inflater.inflate(R.layout.item_face, null);
            viewHolder.textView =  convertView.findViewById(R.id.item_iv_face);
            viewHolder.deleteView =  convertView.findViewById(R.id.delete_emoji_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }

        // The delete key is recognized by its drawable id, and only its image is shown.
        if (emoji.getId() == R.drawable.emoji_delete_default) {
            viewHolder.textView.setText("");
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setImageResource(R.drawable.emoji_delete_default);
        } else if (TextUtils.isEmpty(emoji.getCharacter())) {
            viewHolder.textView.setText("");
            viewHolder.textView.setTag(null);
            viewHolder.textView.setBackgroundResource(0);
            viewHolder.deleteView.setVisibility(View.GONE);
        } else {
            // In text mode, the emoji character is drawn in the text view. In image mode, the
            // emoji's drawable id is shown in the image view.
            if (!showImage) {
                viewHolder.textView.setTag(emoji);
                viewHolder.deleteView.setVisibility(View.GONE);
                viewHolder.textView.setText(emoji.getCharacter());

            } else {
                viewHolder.textView.setTag(emoji);
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.deleteView.setImageResource(emoji.getId());
            }
        }

        return convertView;
    }

    /**
     * Holds the two child views of a cell, found once when the cell is inflated.
     */
    class EmojiViewHolder {
        public EmojiconTextView textView;
        public ImageView deleteView;
    }
}
