/*
 * Pairs an int option with a boolean state behind getters and setters. Because both fields are
 * private, callers can read or change them only through these four methods, and either value may
 * be replaced after construction.
 */
package app.event;

public class OptionSetting {
    private int option;
    private boolean optionState;

    public OptionSetting(int option, boolean optionState) {
        this.option = option;
        this.optionState = optionState;
    }

    public int getmOption() {
        return option;
    }

    public boolean ismOptionState() {
        return optionState;
    }

    public void setmOption(int option) {
        this.option = option;
    }

    public void setmOptionState(boolean optionState) {
        this.optionState = optionState;
    }
}
