/*
 * Sets a view's alpha or rotation through zero-length view animations that keep their end state,
 * and detaches a view from its parent.
 */
package net.velbeza.android.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public abstract class ViewUtils {

    public static void setAlpha(View view, float alpha) {
        // Clearing first drops any running animation, so setAlpha and setRotation replace each
        // other's effect rather than combining.
        view.clearAnimation();

        AlphaAnimation anim = new AlphaAnimation(alpha, alpha);

        anim.setDuration(0);
        anim.setFillAfter(true);

        view.startAnimation(anim);
    }

    public static void setRotation(View view, float degrees) {
        view.clearAnimation();

        // Rotates from 0 to the given degrees about the view's centre, 0.5 of its own width and
        // height.
        RotateAnimation anim = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(0);
        anim.setFillAfter(true);

        view.startAnimation(anim);
    }

    public static void removeFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

}
