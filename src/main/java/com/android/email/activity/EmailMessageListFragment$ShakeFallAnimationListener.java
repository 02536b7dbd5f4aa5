/*
 * Runs the two stages of one read marker's shake animation on the overlay. When the shake stage
 * (step 0) ends, the same view starts the fall animation with a new listener at step 1; when that
 * ends, the marker is hidden. Only the listener marked as last view then closes the overlay,
 * clears the selection, marks the shaken messages read and re-enables shake detection.
 */
package com.android.email.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.email.R;

class EmailMessageListFragment$ShakeFallAnimationListener implements Animation.AnimationListener {
    private View view;
    private int step;
    private boolean isLastView;
    final EmailMessageListFragment fragment;

    /**
     * New listeners start at step 0, the shake stage.
     */
    EmailMessageListFragment$ShakeFallAnimationListener(EmailMessageListFragment fragment, View view, boolean isLastView) {
        this(fragment, 0, view, isLastView);
    }

    EmailMessageListFragment$ShakeFallAnimationListener(EmailMessageListFragment fragment, int step, View view, boolean isLastView) {
        this.fragment = fragment;
        this.step = step;
        this.isLastView = isLastView;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.step == 0) {
            Animation animation2 = AnimationUtils.loadAnimation(
                    this.fragment.getActivity(), R.anim.shake_animation_fall);
            this.view.startAnimation(animation2);
            animation2.setAnimationListener(new EmailMessageListFragment$ShakeFallAnimationListener(
                    this.fragment, 1, this.view, this.isLastView));
        } else if (this.step == 1) {
            this.view.setVisibility(View.INVISIBLE);
            // animateShake gives this flag to the marker whose animation starts last, so the
            // clean-up runs once, after the others.
            if (this.isLastView) {
                this.fragment.shakeOverlay.setVisibility(View.GONE);
                this.fragment.deselectAll();
                this.fragment.setMessagesRead(
                        fragment.shakenMessages(), true);
                this.fragment.shakeEnabled = true;
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
