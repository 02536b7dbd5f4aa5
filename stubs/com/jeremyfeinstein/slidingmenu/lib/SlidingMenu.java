package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the SlidingMenu view of the jfeinstein SlidingMenu library, which no registry here
 * serves. A small sliding menu with only the members the project calls: its first child is the
 * menu, lying under the left part of the view; its second child is the content, which slides
 * right to uncover the menu, by a horizontal drag or by showMenu/closeMenu/toggle.
 */
public class SlidingMenu extends ViewGroup {
    private static final float MENU_SHARE = 0.8f;
    private final int touchSlop;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getMenu() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(1);
    }

    private int getMenuWidth() {
        return (int) (getWidth() * MENU_SHARE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getMenu().measure(MeasureSpec.makeMeasureSpec((int) (width * MENU_SHARE),
                MeasureSpec.EXACTLY), exactHeight);
        getContent().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getMenu().layout(0, 0, getMenu().getMeasuredWidth(), b - t);
        getContent().layout(0, 0, r - l, b - t);
        getContent().setTranslationX(menuShowing ? getMenuWidth() : 0);
        getMenu().setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        slideTo(true);
    }

    public void closeMenu() {
        slideTo(false);
    }

    public void toggle() {
        slideTo(!menuShowing);
    }

    /** With sliding off, drags no longer move the content; the calls above still do. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    private void slideTo(boolean open) {
        menuShowing = open;
        if (open) {
            getMenu().setVisibility(View.VISIBLE);
        }
        getContent().animate().translationX(open ? getMenuWidth() : 0).withEndAction(
                new Runnable() {
                    @Override
                    public void run() {
                        getMenu().setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = getContent().getTranslationX();
                dragging = false;
                // A tap on the uncovered part of the content closes the menu.
                return menuShowing && downX > downOffset;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                dragging = Math.abs(dx) > touchSlop
                        && Math.abs(dx) > 2 * Math.abs(event.getY() - downY);
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float offset = Math.max(0, Math.min(getMenuWidth(),
                downOffset + event.getX() - downX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                getMenu().setVisibility(View.VISIBLE);
                getContent().setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
                slideTo(dragging ? offset > getMenuWidth() / 2f : false);
                return true;
            default:
                return true;
        }
    }
}
