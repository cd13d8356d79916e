/*
 * Lifting a finger starts a check every 50 ms that waits until the scroll position stops changing
 * and then snaps. The parent intercepts touches only while its own touch is active, and the
 * platform scroller is replaced through reflection so programmatic scrolls take a fixed time.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * Scroll view that snaps to the top or the middle of its content and forwards touch and
 * scroll events to a listener.
 */

public class ScrollView extends android.widget.ScrollView {

    private boolean touchActive = false;
    private ScrollViewListener listener;

    public ScrollView(Context context) {
        super(context);
        init(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        
        // Reflection swaps in ScrollerWithDuration; if the field is missing or can't be set, the
        // platform scroller stays and scroll durations are unchanged.
        Field f;
        try {
            f = android.widget.ScrollView.class.getDeclaredField("mScroller");

            f.setAccessible(true);

            f.set(this, new ScrollerWithDuration(context));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Example with a content height of 2000: the midpoint is 1000, so a rest position of 300 snaps
     * to 0, 700 snaps to 1000, and 0 or 1000 and above stay put. While the position is still
     * changing, the check is scheduled again.
     */
    private void snapToNearestSection(int previousScroll) {
        try {
            int currentScroll = getScrollY();

            if (currentScroll == previousScroll) {
                int contentHeight = getContentHeight();
                int midpoint = contentHeight / 2;
                if (currentScroll > 0 && currentScroll < midpoint / 2) {
                    smoothScrollTo(0, 0);
                } else if (currentScroll < midpoint && currentScroll >= midpoint / 2) {
                    smoothScrollTo(0, midpoint);
                }
            } else {
                scheduleSnap(currentScroll);
            }

        } catch (IllegalStateException e) {}
    }

    /**
     * The first child's height, falling back to this view's height when there is no child.
     */
    private int getContentHeight() {
        View child = getChildAt(0);

        if (child != null) {
            return child.getHeight();
        }

        return getHeight();
    }

    /**
     * The no-argument Handler posts to the current thread's looper, here the UI thread that
     * delivers touches.
     */
    protected void scheduleSnap(final int previousScroll) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snapToNearestSection(previousScroll);
            }
        }, 50);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only after this view has received its own down, so a child gesture that began
        // elsewhere, such as painting, keeps its events.
        return touchActive && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The listener sees every event before the scroll handling.
        if (listener != null){
            listener.onTouch(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP){
            // Records the position at release, so the first check 50 ms later can tell whether a
            // fling is still moving.
            scheduleSnap(getScrollY());
            touchActive = false;
        }

        return super.onTouchEvent(ev);
    }

    interface ScrollViewListener {
        void onTouch(MotionEvent e);
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    private class ScrollerWithDuration extends OverScroller {

        ScrollerWithDuration(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Calls through the four-argument startScroll take a fixed 400 ms instead of the
            // default duration.
            startScroll(startX, startY, dx, dy, 400);
        }
    }
}
