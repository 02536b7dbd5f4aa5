/*
 * Slides a banner view in and out by animating its top margin between minus bannerHeight (hidden
 * above its position) and 0 (fully shown). show and hide flip bannerShown and call animateTo,
 * which cancels any running animation and starts a new one from the current margin. This way,
 * reversing direction partway continues from where the banner is. The constructor places the
 * banner in its hidden position.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class BannerController {
    private final View bannerView;
    private final TextView messageView;

    private static final TimeInterpolator interpolator = new DecelerateInterpolator(1.5f);

    private final int bannerHeight;
    private boolean bannerShown;
    private Animator animator;

    public BannerController(Context context, View bannerView, TextView message, int bannerHeight) {
        this.bannerView = bannerView;
        messageView = message;
        this.bannerHeight = bannerHeight;

        setBannerYAnim(-this.bannerHeight);
    }

    private int getTopMargin() {
        return ((MarginLayoutParams) bannerView.getLayoutParams()).topMargin;
    }

    // Property setter driven by the "bannerYAnim" animator
    public void setBannerYAnim(int y) {
        // requestLayout is needed because changing a field of the existing LayoutParams does not
        // by itself trigger a new layout pass.
        MarginLayoutParams lp = (MarginLayoutParams) bannerView.getLayoutParams();
        lp.topMargin = y;
        bannerView.requestLayout();
    }

    /**
     * When the banner is already shown, this returns false and leaves the old text in place.
     */
    public boolean show(String text) {
        final boolean shown;
        if (!bannerShown) {
            bannerShown = true;
            messageView.setText(text);
            animateTo(0);
            shown = true;
        } else {
            shown = false;
        }
        return shown;
    }

    public void hide() {
        if (bannerShown) {
            bannerShown = false;
            animateTo(-bannerHeight);
        }
    }

    public boolean isShown() {
        return bannerShown;
    }

    public int getBannerHeight() {
        // Returns the view's laid-out height, which can differ from the bannerHeight passed to the
        // constructor and used for hiding.
        return bannerView.getHeight();
    }

    private void animateTo(int bannerY) {
        // With bannerHeight 40, calling hide when the banner has shown only as far as a margin of
        // -20 cancels the show and animates from -20 to -40.
        if (animator != null) {
            animator.cancel();
        }
        // ObjectAnimator calls setBannerYAnim through the property name "bannerYAnim", so the
        // setter's name must match it; each run lasts 100 ms.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt("bannerYAnim", getTopMargin(), bannerY))
                .setDuration(100);
        anim.setInterpolator(interpolator);
        this.animator = anim;
        anim.start();
    }
}
