package com.android.email.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.activity.MessageListFragment.EditModeListener;
import com.android.mail.utils.LogUtils;

/**
 * Class that captures swipes and translates the list item. If the list item is translated beyond a bound, the item is
 * dismissed.
 */
public class SwipeTouchListener implements OnTouchListener, EditModeListener {
	/**
	 * Shared by every instance and read from the first context only; -1 marks a value not yet
	 * fetched.
	 */
	private static int minFlingVelocity = -1;
	private static int maxFlingVelocity = -1;

	/**
	 * The open offset is emptyWidth - itemWidth: a 720 pixel row with an empty width of 200 slides
	 * the message view 520 pixels left.
	 */
	private int emptyWidth = -1;
	private MessageListItem swipedItem;
	private View messageView;
	private ListView listView;
	/**
	 * Starts below 2 so the first accepted press reads the list width; a list still 0 or 1 wide is
	 * read again on the next press.
	 */
	private int itemWidth = 1;

	private int swipePosition;
	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;
	private boolean swiping = false;
	/**
	 * True while an item rests open; the next drag then starts from the open offset instead of
	 * zero.
	 */
	private boolean dismissing;
	private boolean enabled = true;
	private boolean scrolling = false;

	private OnSwipeActionCallback callback;

	/**
	 * Interface which provides callbacks for swipe actions on list items.
	 * 
	 */
	public interface OnSwipeActionCallback {

		/**
		 * Generic method which is called when an action is performed on a list by swiping in a particular direction.
		 * 
		 * @param listView The originating list view.
		 * @param position Current position the action is performed at.
		 * @param view The view the action is performed on.
		 */
		void onSwipeAction(ListView listView, int position, View view);

		void onSwipeItemReset(ListView listView, View view);

	}

	private Class itemClass;
	/**
	 * @param listView
	 *            The listview that is using this onTouchListener
	 */
	public SwipeTouchListener(ListView listView, Class itemClass, OnSwipeActionCallback swipeActionCallback) {
		context = listView.getContext();
		this.listView = listView;
		this.callback = swipeActionCallback;
		this.itemClass = itemClass;

		if (minFlingVelocity < 0) {
			minFlingVelocity = UiUtilities.getMinFlingVelocity(context);
		}
		if (maxFlingVelocity < 0) {
			maxFlingVelocity = UiUtilities.getMaxFlingVelocity(context);
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public OnScrollListener createScrollListener(final View view) {
		return createScrollListener(view, null);
	}

	/**
	 * Creates a listener that animates the given view as the list begins or ends scrolling.
	 * 
	 * @param view
	 *            The view to animate.
	 * @param actionBarController
	 *            Controller whose search focus is cleared when scrolling starts, or null.
	 * @return An OnScrollListener.
	 */
	public OnScrollListener createScrollListener(final View view, final ActionBarController actionBarController) {

		final Animation enterAnimation = AnimationUtils.loadAnimation(context, R.anim.search_option_enter);
		final Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.search_option_exit);
		return new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only a finger-driven scroll blocks swipes; a fling or idle state clears the flag
				// again.
				setScrolling(scrollState == SCROLL_STATE_TOUCH_SCROLL);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					view.startAnimation(exitAnimation);
				} else {
					if (actionBarController != null) {
						actionBarController.clearSearchFocus();
					}
					view.setVisibility(View.VISIBLE);
					view.startAnimation(enterAnimation);
					suspended = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	private final Context context;

	/**
	 * Takes a motion event and figures out the view that the action is being performed on.
	 * 
	 * @param event
	 *            The motion event.
	 * @return View that the motion event was executed on.
	 */
	private View findItemView(MotionEvent event) {
		View childView = null;
		Rect rect = new Rect();
		int childCount = listView.getChildCount();
		int[] listViewCoordinates = new int[2];
		listView.getLocationOnScreen(listViewCoordinates);

		// Subtracting the list's screen origin gives list-local coordinates, which child hit rects
		// use.
		int x = (int) event.getRawX() - listViewCoordinates[0];
		int y = (int) event.getRawY() - listViewCoordinates[1];
		for (int i = 0; i < childCount; i++) {
			childView = listView.getChildAt(i);
			childView.getHitRect(rect);
			if (rect.contains(x, y)) {
				return childView;
			}
		}
		return null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = false;

		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN: {
			View itemView = findItemView(event);

			// A press anywhere but the open item, including empty space, closes that item first.
			if (messageView != null && swipedItem != itemView) {
				cancelSwipe();
			}
			
			// The press is still recorded and consumed, so a later move or release measures from
			// it.
			if (dismissing || !enabled || scrolling) {
				this.downX = event.getRawX();
				this.downY = event.getRawY();
				handled = true;
				break;
			}
			
			// Exact class match: subclasses of itemClass and other row types are never swiped.
			if (itemView == null || itemClass != itemView.getClass()) {
				break;
			}
		
			this.swipedItem = (MessageListItem) itemView;
			this.messageView = swipedItem.getMessageView();
			
			if (itemWidth < 2) {
				itemWidth = listView.getWidth();
			}
			this.emptyWidth = swipedItem.getEmptyWidth();
			this.downX = event.getRawX();
			this.downY = event.getRawY();
			this.swipePosition = listView.getPositionForView(swipedItem);
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			this.velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);

			// Since the listener is attached to the list view, the parent view needs to know
			// that this event is being consumed here.
			view.onTouchEvent(event);
			handled = true;
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (messageView == null || !enabled || scrolling) {
				break;
			}

			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// Movement within the touch slop on both axes, with no item open, is a tap and is left
			// unhandled so the list can treat it as a click.
			if (Math.abs(deltaX) < UiUtilities.getTouchSlop(context) && Math.abs(deltaY) < UiUtilities.getTouchSlop(context) && 
					dismissing == false) {
				break;
			}
			boolean dismiss = false;
			// Past half the row width the distance alone decides: with 720 pixels, a leftward drag
			// over 360 opens the item and a rightward one never does.
			if (Math.abs(deltaX) > this.itemWidth / 2) {
				dismiss = deltaX < 0;
			} else if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocityX = velocityTracker.getXVelocity();
				float velocityY = velocityTracker.getYVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityY);
				if (velocityX < 0) {
					// A fling counts only when leftward, within the fling limits, and more than
					// twice as fast horizontally as vertically.
					if (absVelocityX >= minFlingVelocity && absVelocityX <= maxFlingVelocity && absVelocityY * 2 < absVelocityX) {
						dismiss = velocityX < 0;
					}
				}
			}
			// If no swipe started, the release goes to the list and the item stays tracked.
			if (this.swiping) {

				if (dismiss) {
					// Slide the item open and report the swipe when done
					final MessageListItem swipedItem = this.swipedItem;
					// Captured now because resetState clears swipePosition before the animation
					// ends.
					final int position = this.swipePosition;
					dismissing = true;

					messageView.animate().translationX(this.emptyWidth - this.itemWidth).setDuration(UiUtilities.getShortAnimTime(context)).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {

							performSwipeAction(swipedItem, position);
						}
					});
				} else {
					// Cancel the swipe
					cancelSwipe();
				}
				// Runs on both branches so the list gets touch interception back.
				resetState();
				handled = true;
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (this.messageView == null || !this.enabled || scrolling) {
				break;
			}

			if (velocityTracker != null) {
				this.velocityTracker.addMovement(event);
			}
			float deltaX = event.getRawX() - this.downX;
			float deltaY = event.getRawY() - this.downY;

			// Start swiping only on a mostly horizontal move to the left, or while an item is open
			if (!this.swiping && (deltaX < -UiUtilities.getTouchSlop(context) && Math.abs(deltaY) * 2 < Math.abs(deltaX) || dismissing)) {
				// While an item is open, any move resumes swiping, whatever its direction.
				this.swiping = true;
				// Disallow the listview to intercept any touch events from now on
				listView.requestDisallowInterceptTouchEvent(true);
				// The list has already seen the press and earlier moves; a cancel makes it drop
				// its press and scroll tracking before this listener takes over.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancelEvent);
			}
			if (this.swiping) {
				if (dismissing) {
					// The drag is added to the open offset and clamped at 0, so the row can return
					// to closed but never go right of it.
					this.messageView.setTranslationX(Math.min(deltaX + (this.emptyWidth - itemWidth), 0));
				} else {
					this.messageView.setTranslationX(Math.min(deltaX, 0));
				}
				handled = true;
			}
		}
			break;
		default:
			break;
		}
		return handled;
	}

	private void performSwipeAction(View view, int position) {
		callback.onSwipeAction(listView, position, view);
		// After the callback, the row is pinned at the open offset.
		swipedItem.setSwipePadding(true);
		messageView.setTranslationX(emptyWidth - itemWidth);
		swipedItem.invalidate();
		
		LogUtils.onEvent(context, "swipe_message_item");
	}

	@Override
	public void onEnterEditMode() {
		// The open item is closed before swipes are disabled, and resetState returns interception
		// to the list.
		cancelSwipe();
		resetState();
		setSwipeEnabled(false);
	}

	@Override
	public void onExitEditMode() {
		setSwipeEnabled(true);
	}
	
	public void cancelSwipe() {
		if (messageView != null) {
			final MessageListItem swipedItem = this.swipedItem;
			// The reset callback fires before the slide back; the fields are cleared at once, so a
			// new press is not held up by the running animation.
			callback.onSwipeItemReset(listView, swipedItem);
			
			messageView.animate().translationX(0).setDuration(UiUtilities.getShortAnimTime(context)).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});
			this.swipedItem.setSwipePadding(false);
			
			messageView = null;
			this.swipedItem = null;
			dismissing = false;
		}
	}
	
	public static interface ISwipeDoneCallback {
		void onSwipeDone();
	}
	
	/**
	 * Like cancelSwipe, but the given callback runs when the slide back ends; it shadows the
	 * field, which is reached through this.
	 */
	public void dismissItem(final ISwipeDoneCallback callback) {
		if (messageView != null) {
			final MessageListItem swipedItem = this.swipedItem;
			this.callback.onSwipeItemReset(listView, swipedItem);
			
			messageView.animate().translationX(0).setDuration(UiUtilities.getShortAnimTime(context)).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					callback.onSwipeDone();
				}
			});
			this.swipedItem.setSwipePadding(false);
			
			messageView = null;
			this.swipedItem = null;
			dismissing = false;
		}
	}

	private void resetState() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = null;
		downX = 0;
		downY = 0;
		swipePosition = ListView.INVALID_POSITION;
		swiping = false;
		listView.requestDisallowInterceptTouchEvent(false);
	}

	boolean suspended;

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
}
