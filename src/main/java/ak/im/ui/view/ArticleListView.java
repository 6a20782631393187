package ak.im.ui.view;

import java.util.ArrayList;

import ak.im.module.IMMessage;

/**
 * The article list screen as its presenter drives it: the querying dialog, the first page, the
 * following pages and the footer's load status (1 loading, 2 loaded).
 */
public interface ArticleListView {
    void showQueryingDialog();

    void dismissQueryingDialog();

    void initAdapter(ArrayList<IMMessage.ArticleMsgInfo> articles);

    void addData(ArrayList<IMMessage.ArticleMsgInfo> articles);

    void notifyDataSetChanged();

    void setLoadStatus(int status);
}
