/*
 * Lists articles in a RecyclerView with a footer row that reports loading progress. The footer is
 * a blank ArticleMsgInfo appended to the same list as the articles. The last position is therefore
 * always given view type 2 and is bound from loadStatus instead of article data. refreshData
 * replaces the contents and addData appends a page; both re-add the footer.
 * notifyLoadStatusChanged changes only the footer's text.
 */
package ak.im.ui.view;

import ak.im.module.IMMessage;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class ArticleListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<IMMessage.ArticleMsgInfo> articles;
    private IMMessage.ArticleMsgInfo footerInfo;
    private LayoutInflater inflater;
    /**
     * -1 shows no footer text, 1 a loading message and 2 a load-complete message; any other value
     * leaves the footer text unchanged.
     */
    private int loadStatus = -1;
    private View.OnClickListener itemClickListener;

    public ArticleListAdapter(Context context, ArrayList<IMMessage.ArticleMsgInfo> articles) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        refreshData(articles);
    }

    @Override
    public int getItemCount() {
        if (null == articles) return 0;
        return articles.size();
    }

    /**
     * The last position is always the footer (type 2); every other position is an article (type
     * 1).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1)
            return 2;
        return 1;
    }

    /**
     * Rebinds only the last row, so the footer text follows the new status.
     */
    public void notifyLoadStatusChanged(int status) {
        loadStatus = status;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (1 == getItemViewType(position)) {
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            IMMessage.ArticleMsgInfo info = articles.get(position);
            articleViewHolder.titleText.setText(info.articleTitle);
            // Shows the channel nickname when there is one, otherwise the article's timestamp
            // formatted for display.
            if (TextUtils.isEmpty(info.channelNick))
                articleViewHolder.timeText.setText(TimeUtils2.getDisplayTime(context, Long.toString(info.timestamp)));
            else
                articleViewHolder.timeText.setText(info.channelNick);
            GlideImageManager.getInstance().displayImage(info.articleImgKey, R.color.image_loading, articleViewHolder.coverView);
            articleViewHolder.itemView.setTag(info);
            articleViewHolder.itemView.setOnClickListener(itemClickListener);
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            if (-1 == loadStatus)
                footerViewHolder.footerText.setText("");
            else if (1 == loadStatus)
                footerViewHolder.footerText.setText(ResourceUtils.getString(context, R.string.loading));
            else if (2 == loadStatus)
                footerViewHolder.footerText.setText(ResourceUtils.getString(context, R.string.load_complete));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType)
            return new ArticleViewHolder(inflater.inflate(R.layout.article_list_item, null));
        else
            return new FooterViewHolder(inflater.inflate(R.layout.recycler_view_footer, null));
    }

    /**
     * With no list yet, the caller's list is kept and the footer is added to it. Passing the list
     * already held skips the copy, and addFooter then avoids a second footer.
     */
    public void refreshData(ArrayList<IMMessage.ArticleMsgInfo> articles) {
        if (null == articles) {
            Log.w("ArticleListAdapter", "channel is null cancel update");
            return;
        }
        if (null == this.articles) {
            this.articles = articles;
        } else if (this.articles != articles) {
            this.articles.clear();
            this.articles.addAll(articles);
        }
        addFooter();
        notifyDataSetChanged();
    }

    /**
     * Worked case: 5 articles plus the footer give 6 rows. The footer at index 5 is removed, 3 new
     * articles are added and the footer is re-added, giving 9 rows. Rows 5 to 8 are then reported
     * as inserted.
     */
    public void addData(ArrayList<IMMessage.ArticleMsgInfo> articles) {
        if (null == articles) {
            Log.w("ArticleListAdapter", "channel is null cancel update");
            return;
        }
        if (null == this.articles) {
            this.articles = articles;
            addFooter();
            notifyDataSetChanged();
        } else {
            int index = getItemCount() - 1;
            if (index >= 0) {
                this.articles.remove(index);
                notifyItemRemoved(index);
            } else {
                // An empty list has no footer to remove, so insertion starts at row 0.
                index = 0;
            }
            this.articles.addAll(articles);
            addFooter();
            notifyItemRangeInserted(index, getItemCount() - index);
        }
    }

    /**
     * Adds the single shared footer object at the end unless the list is empty or its last entry
     * has a null articleId, which is taken to mean a footer is already there.
     */
    private void addFooter() {
        if (null == footerInfo)
            footerInfo = new IMMessage.ArticleMsgInfo();
        if (0 == articles.size()) {
            Log.w("ArticleListAdapter", "empty do not add footer");
            return;
        }
        if (null == articles.get(articles.size() - 1).articleId) {
            Log.w("ArticleListAdapter", "had bottom do not add repeat");
            return;
        }
        articles.add(footerInfo);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView coverView;
        TextView timeText;
        View itemView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            coverView = itemView.findViewById(R.id.iv_article_img);
            timeText = itemView.findViewById(R.id.tv_time);
            this.itemView = itemView;
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.tv_footer);
        }
    }
}
