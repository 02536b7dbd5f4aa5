/*
 * Animates a vertical scroll of webView between startY and endY over duration milliseconds, one
 * frame per post. Each run maps elapsed time through the interpolator and scrolls. It reposts
 * itself with postOnAnimation until keepRunning is false or currentY equals startY, and then
 * notifies finishedListener.
 */
package com.android.email.view;

import android.view.animation.Interpolator;

import com.handmark.pulltorefresh.library.internal.ViewCompat;

final class RigidWebView$SmoothScrollRunnable implements Runnable {
	RigidWebView webView;
    
	private Interpolator interpolator;
    private int startY;
    private int endY;
    private long duration;
    private RigidWebView$OnSmoothScrollFinishedListener finishedListener;

    private boolean keepRunning;
    private long startTime;
    private int currentY;

	@Override
	public void run() {
		long now;
		long diff;
		long timePassed;
		
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {
			
			now = System.currentTimeMillis();
			diff = now - startTime;
			// Progress is kept in thousandths and clamped to 0..1000: with duration 400 and 200 ms
			// elapsed, 200*1000/400 = 500, which gives an interpolator input of 0.5.
			diff = diff * 1000;
			timePassed = diff / duration;
			timePassed = Math.max(Math.min(timePassed, 1000L), 0L);
			
			final int distance = endY - startY;
	        final int deltaY = Math.round(distance * interpolator.getInterpolation(timePassed / 1000f));
	        currentY = endY - deltaY;

	        webView.scrollTo(0, currentY);
		}
		
		// If we're not at the target Y, keep going...
        if (keepRunning && startY != currentY) {
        	// Each frame re-posts on the next animation tick rather than looping, so the UI thread
        	// is free between steps.
        	ViewCompat.postOnAnimation(webView, this);
        } else if (finishedListener != null) {
        	finishedListener.onFinished();
        }
	}
}
