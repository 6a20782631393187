/*
 * Turns a flat list of arbitrary objects into a depth-first ordered list of BaseNode tree nodes.
 * Each object's id, parent id, label and extra payload are read through reflection from fields
 * marked with the NodeId, NodeParentId, NodeLabel and NodeExtra annotations. getSortedNodes first
 * calls buildTree to wrap and link the nodes, then filterRoots to pick the roots, then
 * flattenNodes to walk each root in preorder. Callers then pass that ordered list to
 * filterVisibleNode. Nodes live in the static nodeCache keyed by id and are reset and reused on
 * each build, so the same object represents an id across calls.
 */
package ak.im.ui.view;

import ak.im.module.BaseNode;

import b.NodeExtra;
import b.NodeId;
import b.NodeLabel;
import b.NodeParentId;

import carrot.chat.com.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NodeTreeUtils {
    /**
     * Created lazily on the first build, sized to that first list. As a ConcurrentHashMap it
     * rejects null keys, so an object whose NodeId field holds null makes the cache lookup throw
     * NullPointerException.
     */
    public static ConcurrentHashMap<String, BaseNode> nodeCache;

    /**
     * Levels count from 1 at the roots. Any node at a level no deeper than defaultExpandLevel is
     * expanded: 1 opens only the roots, and 0 opens nothing. The method only ever sets expansion,
     * never clears it.
     */
    private static void flattenNodes(List<BaseNode> dataAfterTreeList,BaseNode currentNode,
                                     int defaultExpandLevel, int currentLevel){
        dataAfterTreeList.add(currentNode);
        if (defaultExpandLevel >= currentLevel) {
            currentNode.setExpand(true);
        }
        //结束点
        if (currentNode.isLeaf())
            return;
        for (int i = 0; i < currentNode.getChildren().size(); i++) {
            flattenNodes(dataAfterTreeList, currentNode.getChildren().get(i), defaultExpandLevel, currentLevel
                    + 1);
        }
    }

    // 将原始数据根据id和pid构建树结构关系
    private static <T> List<BaseNode> buildTree(List<T> dataList) throws IllegalArgumentException,
            IllegalAccessException {
        List<BaseNode> dataAfterTreeList = new ArrayList<>();
        for (T myData : dataList) {
            // "-1" marks an id that was not found. Only fields declared on the object's own class
            // are scanned, and annotated id, parent and label fields are cast to String, so other
            // field types throw ClassCastException.
            String id = "-1";
            String pId = "-1";
            String name = null;
            Object obj = null;

            Class<?> clazz = myData.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.getAnnotation(NodeId.class) != null) {
                    field.setAccessible(true);
                    id = (String) field.get(myData);
                }
                if (field.getAnnotation(NodeParentId.class) != null) {
                    field.setAccessible(true);
                    pId = (String) field.get(myData);
                }
                if (field.getAnnotation(NodeLabel.class) != null) {
                    field.setAccessible(true);
                    name = (String) field.get(myData);
                }
                if (field.getAnnotation(NodeExtra.class) != null) {
                    field.setAccessible(true);
                    obj=field.get(myData);
                }
                // Scanning stops early only once all four values are found; a null extra keeps the
                // loop running through every field.
                if (!"-1".equals(id) && !"-1".equals(pId) && name != null && obj != null) {
                    break;
                }
            }
            // Records whose id is "0" get no node at all.
            if ("0".equals(id))
                continue;
            if (nodeCache == null) {
                nodeCache = new ConcurrentHashMap<>(dataList.size());
            }
            BaseNode node = nodeCache.get(id);
            if (node == null) {
                node = new BaseNode(id, pId, name);
                nodeCache.put(id, node);
            } else {
                node.setId(id);
                node.setpId(pId);
                node.setName(name);
                node.getChildren().clear();
                node.setParent(null);
            }
            // Expansion is reset here so that flattenNodes' level rule alone decides which nodes
            // start open.
            node.setExpand(false);
            node.mObj = obj;
            dataAfterTreeList.add(node);
        }
        /**
         * 核心代码，根据id和pid构建树结构
         */
        for (int i = 0; i < dataAfterTreeList.size(); i++) {
            BaseNode node = dataAfterTreeList.get(i);
            for (int j = i + 1; j < dataAfterTreeList.size(); j++) {
                BaseNode m = dataAfterTreeList.get(j);
                if (m.getpId().equals(node.getId())) {
                    node.getChildren().add(m);
                    m.setParent(node);
                } else if (m.getId().equals(node.getpId())) {
                    m.getChildren().add(node);
                    node.setParent(m);
                }
            }
        }
        // Icons are set while every node is still collapsed, so each parent gets arrow_right and
        // each leaf gets -1; filterVisibleNode refreshes them later.
        for (BaseNode n : dataAfterTreeList) {
            updateIcon(n);
        }
        return dataAfterTreeList;
    }

    // 过滤出所有的根节点
    private static List<BaseNode> filterRoots(List<BaseNode> dataAfterTreeList){
        // Keeps the nodes whose isRoot reports true, in input order, which becomes the order of
        // the top-level branches.
        List<BaseNode> roots = new ArrayList<>();
        for (BaseNode node : dataAfterTreeList) {
            if (node.isRoot()) {
                roots.add(node);
            }
        }
        return roots;
    }

    // 根据展开情况更新图标
    private static void updateIcon(BaseNode n) {
        /**
         * 更新节点对应的图标
         */
        if (n.getChildren().size() > 0 && n.isExpand()) {
            // 具有孩子节点并且处于展开状态
            n.setIcon(R.drawable.arrow_down);
        } else if (n.getChildren().size() > 0 && !n.isExpand() ){
            // 具有孩子节点并且处于关闭状态
            n.setIcon(R.drawable.arrow_right);
        } else{
            // 无孩子节点
            n.setIcon(-1);
        }
    }

    // 过滤出可见的节点，根据其父节点是否展开
    public static List<BaseNode> filterVisibleNode(List<BaseNode> dataAfterShow) {
        List<BaseNode> result = new ArrayList<>();
        /**
         * 核心代码，判断节点是否应该显示
         */
        for(BaseNode node:dataAfterShow){
            if (node.isRoot() || node.isParentExpand()) {
                updateIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    //主入口方法
    public static <T> List<BaseNode> getSortedNodes(List<T> dataList, int defaultExpandLevel,boolean forceRefresh)
            throws IllegalArgumentException, IllegalAccessException {
        // Reflection exceptions from buildTree propagate to the caller. The forceRefresh argument
        // plays no part in the result.
        List<BaseNode> dataAfterSort = new ArrayList<>();
        /**
         * 对原始数据进行树形排列，形成自然逻辑上的树的层级关系
         */
        List<BaseNode> dataAfterTreeList = buildTree(dataList);

        /**
         * 取出所有根节点进行树节点的深度排序，内部通过递归完成
         */
        List<BaseNode> rootNodeList = filterRoots(dataAfterTreeList);
        for(BaseNode n:rootNodeList){
            flattenNodes(dataAfterSort, n, defaultExpandLevel, 1);
        }
        return dataAfterSort;
    }
}
