/*
 * Fixed set of loggable actions, each carrying its integer code. The codes have gaps (4, 5, 11,
 * 13, ..., 85), so callers must read the code through getValue and never use ordinal().
 */
package ak.im.module;

/**
 * The user actions the app logs (AkeyChatUtils.logNormalAppAction and the translate IQs); each
 * action's code is its number.
 */
public enum AppAction {
    APP_ACTION_4(4),
    APP_ACTION_5(5),
    APP_ACTION_11(11),
    APP_ACTION_13(13),
    APP_ACTION_14(14),
    APP_ACTION_15(15),
    APP_ACTION_16(16),
    APP_ACTION_17(17),
    APP_ACTION_18(18),
    APP_ACTION_19(19),
    APP_ACTION_20(20),
    APP_ACTION_21(21),
    APP_ACTION_22(22),
    APP_ACTION_23(23),
    APP_ACTION_24(24),
    APP_ACTION_25(25),
    APP_ACTION_26(26),
    APP_ACTION_27(27),
    APP_ACTION_40(40),
    APP_ACTION_41(41),
    APP_ACTION_42(42),
    APP_ACTION_44(44),
    APP_ACTION_62(62),
    APP_ACTION_82(82),
    APP_ACTION_83(83),
    APP_ACTION_84(84),
    APP_ACTION_85(85);

    /**
     * The number that is logged for this action; it is fixed by the constant's declaration.
     */
    private final int value;

    AppAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
