/*
 * Pairs each int array with index constants naming its positions; for example,
 * SignInButton_colorScheme (1) selects SignInButton[1].
 */
package gms;

public final class StyleableIds{

    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    /**
     * Order matters: reordering elements breaks the matching index constants above.
     */
    public static final int[] LoadingImageView = {2130968945, 2130969334, 2130969335};

    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {2130968871, 2130969014, 2130969797};
}
