package ak.im.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Loads a translate animation from an anim resource, sets it up in a chain and starts it on a
 * view.
 */
public class TranslateAnimationBuilder {
    private final Animation animation;

    public TranslateAnimationBuilder(Context context, int animRes) {
        animation = AnimationUtils.loadAnimation(context, animRes);
    }

    public TranslateAnimationBuilder setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
        return this;
    }

    /** With true the view keeps the end position once the animation is over. */
    public TranslateAnimationBuilder setFillAfter(boolean fillAfter) {
        animation.setFillAfter(fillAfter);
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}
