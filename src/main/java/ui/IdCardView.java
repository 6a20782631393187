package ui;

/**
 * A screen with an ID number field (IdCardChecker reads it and reports what is wrong with it).
 */
public interface IdCardView {
    /** The ID number as typed. */
    String getIDNO();

    void showToastView(String tip);
}
