/*
 * Declares an empty final class with no members.
 */
package ak.im.ui.view;

public final class UiViews {
}
