/*
 * Declares a single callback, doChange, that receives two int positions.
 */
package ak.im.ui.view;

public interface OnChangeListener {
    void doChange(int pos1,int pos2);
}
