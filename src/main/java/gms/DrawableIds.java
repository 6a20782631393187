/*
 * Declares named int constants in a final class with no methods, one constant per drawable-style
 * name. Because each is a static final primitive initialized with a constant, Java inlines its
 * value into any code that uses it. After changing a value, every class that reads it must be
 * recompiled, or it keeps the old number.
 */
package gms;

public final class  DrawableIds {

    /**
     * The values from here through the signin text constants are written in decimal, and each one
     * is one more than the one before.
     */
    public static final int common_full_open_on_phone = 2131231133;
    public static final int common_google_signin_btn_icon_dark = 2131231134;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231135;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231136;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231137;
    public static final int common_google_signin_btn_icon_disabled = 2131231138;
    public static final int common_google_signin_btn_icon_light = 2131231139;
    public static final int common_google_signin_btn_icon_light_focused = 2131231140;
    public static final int common_google_signin_btn_icon_light_normal = 2131231141;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231142;
    public static final int common_google_signin_btn_text_dark = 2131231143;
    public static final int common_google_signin_btn_text_dark_focused = 2131231144;
    public static final int common_google_signin_btn_text_dark_normal = 2131231145;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231146;
    public static final int common_google_signin_btn_text_disabled = 2131231147;
    public static final int common_google_signin_btn_text_light = 2131231148;
    public static final int common_google_signin_btn_text_light_focused = 2131231149;
    public static final int common_google_signin_btn_text_light_normal = 2131231150;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231151;
    /**
     * These two are written in hexadecimal, unlike the decimal values above, and are also one
     * apart from each other.
     */
    public static final int googleg_disabled_color_18 = 0x7f080868;
    public static final int googleg_standard_color_18 = 0x7f080869;
}
