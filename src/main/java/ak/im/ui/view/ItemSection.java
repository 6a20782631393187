/*
 * Pairs a title string with a generic list of items, exposed both as public fields and through
 * getters and setters.
 */
package ak.im.ui.view;

import java.util.List;

public class ItemSection<T> {
    public String title;
    public List<T> items;

    public List<T> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
