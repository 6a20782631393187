/*
 * Callback that receives a SwipeMenu to build or configure.
 */
package ak.im.ui.view;

public interface SwipeMenuCreator {
    void create(SwipeMenu swipeMenu);
}
