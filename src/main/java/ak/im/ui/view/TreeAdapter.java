/*
 * Adapts a tree of nodes to a ListView by flattening it into allNodes, in NodeTreeUtils' sorted
 * order, and keeping visibleNodes, the subset currently shown. Tapping a row toggles the expansion
 * of a non-leaf node, rebuilds visibleNodes from allNodes and refreshes the list. Only then is the
 * optional OnTreeNodeClickListener told. Subclasses build each row in getConvertView, and getView
 * indents it by the node's level.
 */
package ak.im.ui.view;

import ak.im.module.BaseNode;
import ak.im.utils.DensityUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * <pre>
 * desc   : 实现TreeView的具体适配器
 *      通过重写getConvertView 获取树节点的view
 *      同时 在onclick时，获取 某一节点的具体节点信息
 * </pre>
 */
public abstract class TreeAdapter<T> extends BaseAdapter {
    /**
     * 每一级节点的缩进
     */
    public final static int INDENT_WIDTH = DensityUtils.dip2px(23.0F);
    protected List<BaseNode> allNodes;
    protected Context context;
    protected int defaultExpandLevel;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    protected LayoutInflater inflater;
    protected List<BaseNode> visibleNodes;


    /**
     * @param defaultExpandLevel 默认展开几级树
     */
    public TreeAdapter(ListView listView, Context context, List<T> sortedNodes,
                       int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        this.context = context;
        this.defaultExpandLevel = defaultExpandLevel;

        //获取排序+所有节点+非可见节点
        allNodes = NodeTreeUtils.getSortedNodes(sortedNodes, defaultExpandLevel, false);
        //获取可见节点
        visibleNodes = NodeTreeUtils.filterVisibleNode(allNodes);
        inflater = LayoutInflater.from(context);
        // The adapter installs its own item click listener on the ListView, so setting another
        // listener there would replace it and stop expansion handling.
        listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));
    }

    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        /**
         * 响应点击事件，设置树的展开
         */
        expandOrCollapse(position);
        // The listener gets the node at the clicked position in the rebuilt visible list.
        if (this.onTreeNodeClickListener != null) {
            onTreeNodeClickListener.onClick(visibleNodes.get(position), position);
        }
    }

    /**
     * 设置树的展开折叠操作
     *
     * @param position int
     */
    public void expandOrCollapse(int position) {
        BaseNode baseNode = visibleNodes.get(position);
        if (baseNode != null) {
            // Only non-leaf nodes toggle; afterwards the visible list is rebuilt from allNodes and
            // the view refreshed.
            if (!baseNode.isLeaf()) {
                baseNode.setExpand(!baseNode.isExpand());
                visibleNodes = NodeTreeUtils.filterVisibleNode(allNodes);
                notifyDataSetChanged();// 刷新视图
            }
        }

    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseNode node = visibleNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 设置内边距
        convertView.setPadding(node.getLevel() * INDENT_WIDTH, 3, 3, 3);
        return convertView;
    }

    public void refreshData(List<T> rows) {
        // If building the sorted nodes throws IllegalAccessException, the trace is printed and the
        // previous nodes stay shown.
        try {
            allNodes = NodeTreeUtils.getSortedNodes(rows, this.defaultExpandLevel, true);
            visibleNodes = NodeTreeUtils.filterVisibleNode(allNodes);
            notifyDataSetChanged();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }


    /**
     * 必须重写 具体的节点树
     */
    public abstract View getConvertView(BaseNode node, int position, View convertView, ViewGroup parent);


    public interface OnTreeNodeClickListener {
        void onClick(BaseNode node, int position);
    }


}
