package ak.im.ui.view;

/**
 * The group item type of OrgExpandableAdapter (its rows are built from the adapter's own item
 * list, so the adapter hands out no group object).
 */
public class OrgExpandableAdapterBean {
}
