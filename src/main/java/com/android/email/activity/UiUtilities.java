package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import com.android.email.R;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

/**
 * Utility methods for the UI code (e.g. Activities).
 */
public class UiUtilities {
    private UiUtilities() {
    }

    /**
     * Formats the given size as a String in bytes, kB, MB or GB.  Ex: 12,315,000 = 11 MB
     * @param context the context to resolve string
     * @param size Size to be converted in bytes
     * @return Size as a String in bytes, kB, MB or GB, depending on size.
     */
    public static String formatFileSize(Context context, long size) {
        Resources resources = context.getResources();
        int resId;
        int value;
		// Each unit truncates: 12,315,000 bytes is 11.74 MB and shows as 11. A negative size falls
		// into the bytes branch.
		if (size < 1024) {
			value = (int) size;
			resId = R.plurals.message_view_display_attachment_bytes;
		} else if (size < (1024 * 1024)) {
			value = (int) (size / 1024);
			resId = R.plurals.message_view_display_attachment_kb;
		} else if (size < (1024 * 1024 * 1024)) {
			value = (int) (size / (1024 * 1024));
			resId = R.plurals.message_view_display_attachment_mb;
		} else {
			value = (int) (size / (1024 * 1024 * 1024));
			resId = R.plurals.message_view_display_attachment_gb;
		}
		// The value serves both as the plural quantity and as the format argument.
		return resources.getQuantityString(resId, value, value);
	}

	/**
	 * Formats a count for a badge: empty for a zero count when isFlag is set, a "more than 999"
	 * string above 999, else the number itself.
	 * @param count the number to format
	 * @return the formatted result in String
	 */
	public static String formatBadgeCount(Context context, int count, boolean isFlag) {
		// A zero with isFlag gives an empty badge; 1000 and above give the more_than_999 string.
		return  isFlag && count == 0 ? "" : (count > 999 ? context.getString(R.string.more_than_999) : Integer.toString(count));
	}
	
	/**
	 * Like {@link Activity#findViewById}, but takes a {@link Activity} and throws if the view
	 * doesn't exist.
	 * 
	 * @param id View ID
	 * @param activity {@link Activity}
	 * @return View
	 */
	public static <T extends View> T findViewOrThrow(Activity activity, int id) {
	    return requireView(activity.findViewById(id));
	}
	
	/**
	 * Like {@link View#findViewById}, but takes a {@link View} and throws if the view
	 * doesn't exist.
	 * @param id view ID
	 * @param parent parent view
	 * @return the view
	 */
	public static <T extends View> T findViewOrThrow(View parent, int id) {
	    return requireView(parent.findViewById(id));
	}
	
	/**
	 * A missed lookup becomes an IllegalArgumentException here instead of a null dereference
	 * later.
	 */
	private static <T extends View> T requireView(View v) {
	    if (v == null) {
	        throw new IllegalArgumentException("View doesn't exist");
	    }
	    return (T) v;
	}
	
	/**
	 * Debug pane mode, read by Welcome from the DEBUG_PANE_MODE extra and set here.
	 */
	private static int debugPaneMode = 0;
	
	/**
	 * Duration in milliseconds for a short vibration
	 */
	public static int vibrateDuration = 50;
	
	public static int longVibrateDuration = 500;
	/**
	 * Set the debug pane mode.
	 */
	static void setDebugPaneMode(int mode) {
		UiUtilities.debugPaneMode = mode;
	}
		
	/**
	 * Inserts a space between adjacent runs of Latin letters, other letters and digits.
	 * Spaces and other characters are copied as they are.
	 */
	public static String insertWordSpaces(String s) {
		// Example: "abc123" becomes "abc 123", while "a-b" stays as it is, since type 1 characters
		// never get a space beside them.
		char[] buffer = s.toCharArray();
		StringBuilder builder = new StringBuilder();
		
		int currentCharType = 0;
		int previousCharType = 0;
		if (buffer.length > 0) {
			char c = buffer[0];
		
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
				previousCharType = 3;
			} else if (Character.isSpaceChar(c)){
				previousCharType = 5;
			} else if (Character.isDigit(c)) {
				previousCharType = 4;			
			} else if (Character.isLetter(c)) {
				previousCharType = 2;
			} else {
				previousCharType = 1;
			}
			// The first character is appended here and again by the loop, which compares it with
			// itself; the extra copy is deleted after the loop.
			builder.append(buffer[0]);
			
			for (char ch: buffer) {
				if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') {
					currentCharType = 3;
				} else if (Character.isSpaceChar(ch)){
					currentCharType = 5;
				} else if (Character.isDigit(ch)) {
					currentCharType = 4;			
				} else if (Character.isLetter(ch)) {
					currentCharType = 2;
				} else {
					currentCharType = 1;
				}
				
				// Spaces (type 5) are copied with no space added on either side.
				if (currentCharType != 5 && previousCharType != 5) {
					if (currentCharType == previousCharType) {
						builder.append(ch);
					} else if (currentCharType == 1 || previousCharType == 1) {
						builder.append(ch);
					} else{
						builder.append(' ');
						builder.append(ch);
					}
				} else {
					builder.append(ch);
				}
				previousCharType = currentCharType;
			}
			
			builder.deleteCharAt(0);
		}
		

		return builder.toString();
	}

	public static long getShortAnimTime(final Context context) {
		return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}
	public static int getMinFlingVelocity(final Context context) {
		return ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}
	public static int getMaxFlingVelocity(final Context context) {
		return ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
	}
	public static int getTouchSlop(final Context context) {
		return ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public static void vibrate(final Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static void vibrateShort(final Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibrateDuration);
	}
	
	public static void smoothScrollTo(final ScrollView scrollView, final int targetY, final long duration,
			long delayMillis, final OnSmoothScrollFinishedListener listener) {
		int oldScrollY = scrollView.getScrollY();
		// If already at the target, nothing is posted and the listener is never called.
		if (oldScrollY != targetY) {
			SmoothScrollRunnable smoothScrollRunnable = new SmoothScrollRunnable(scrollView, oldScrollY, targetY, duration, listener);
			if (delayMillis > 0) {
				scrollView.postDelayed(smoothScrollRunnable, delayMillis);
			} else {
				scrollView.post(smoothScrollRunnable);
			}
		}
	}
	
	public static interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}
	
	public static class SmoothScrollRunnable implements Runnable {
		private boolean continueScrolling;
		private final int startY;
		private final int targetY;
		private final Interpolator interpolator;
		private final long duration;
		private long startTime;
		private int currentY;
		private OnSmoothScrollFinishedListener listener;
		private ScrollView scrollView;
		public SmoothScrollRunnable(ScrollView scrollView, int oldScrollY, int targetY, long duration, OnSmoothScrollFinishedListener listener) {
			continueScrolling = true;
			startTime = -1;
			currentY = -1;
			this.startY = oldScrollY;
			this.targetY = targetY;
			this.interpolator = new DecelerateInterpolator();
			this.duration = duration;
			this.listener = listener;
			this.scrollView = scrollView;
		}
		@Override
		public void run() {
            // The first run only records the start time; scrolling begins on the next animation
            // frame.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long elapsedMillis =  System.currentTimeMillis() - startTime;
				// Progress is in thousandths, clamped to 0..1000: with a duration of 200 ms, 50 ms
				// elapsed gives 250, passed to the interpolator as 0.25.
				long normalizedTime = (1000 * elapsedMillis) / duration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				float distance = startY - targetY;
				int deltaY = Math.round((distance * interpolator.getInterpolation(normalizedTime / 1000f)));
				// From startY 0 to targetY 300 the distance is -300, so currentY moves toward 300
				// and reaches it exactly at full progress.
				currentY = startY - deltaY;
				scrollView.scrollTo(0, currentY);
            }

            // Reposts on each animation frame until currentY equals targetY, then notifies the
            // listener once.
            if (continueScrolling && targetY != currentY) {
            	ViewCompat.postOnAnimation(this.scrollView, this);
            } else {
				if (listener != null) {
					listener.onSmoothScrollFinished();
				}
            }
		}
	}

	public static void smoothScrollTo(final ScrollView scrollView, int targetY) {
		smoothScrollTo(scrollView, targetY, 200, 0, null);
	}
}
