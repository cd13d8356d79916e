/*
 * Extends RecyclerView with touch callbacks for the scene selector: it reports touch down, touch
 * up and a long press inside one designated view to a TouchListener. dispatchTouchEvent lets the
 * list handle each event first, then runs a 500 ms long-press timer that movement beyond the touch
 * slop cancels. While the list is dragged or settles, onScrolled feeds the accumulated scroll
 * offset into a VelocityTracker as synthetic move events, so a release can tell whether the
 * content is almost at rest and stop it there. A fired long press suppresses the following
 * touch-up unless that release is stable.
 */
package eu.welsara.welsara.view.home.lamps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import eu.welsara.welsara.ApiConfig;

public class LampSelectorSceneRecyclerView extends RecyclerView {
    /**
     * Pixels per millisecond, the unit computeCurrentVelocity(1) yields; 0.5 means 500 px/s.
     */
    float velocityThreshold = 0.5f;
    /**
     * Sum of dy since the current drag began; used as the y of each synthetic event.
     */
    int scrollOffset;
    VelocityTracker velocityTracker;
    long gestureStartTime;

    private View longPressView;
    /**
     * Where the current touch went down, in this view's coordinates, for the slop check.
     */
    private PointF fingerDown = new PointF(0, 0);
    private boolean longPressFired = false;
    private Handler longPressHandler = new Handler(Looper.getMainLooper());
    private TouchListener touchListener;

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // longPressFired is set only when a listener exists, so without one a release is never
            // suppressed.
            if(touchListener != null) {
                longPressFired = true;
                touchListener.onLongPress(LampSelectorSceneRecyclerView.this);
            }
        }
    };

    public LampSelectorSceneRecyclerView(Context context) {
        super(context);
    }

    public LampSelectorSceneRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LampSelectorSceneRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startLongPressTimer(){
        // Cancelling first keeps only one timer live; the press counts as long after 500 ms
        // without a release or a move beyond the slop.
        cancelLongPressTimer();
        longPressFired = false;
        longPressHandler.postDelayed(longPressRunnable, 500);
    }

    private void cancelLongPressTimer(){
        longPressHandler.removeCallbacks(longPressRunnable);
    }

    private boolean isMovedBeyondSlop(MotionEvent event){
        // Compares the larger of the two axis distances, so a move of 5 px across and 12 px down
        // counts as 12.
        return Math.max(Math.abs(event.getX() - fingerDown.x), Math.abs(event.getY() - fingerDown.y)) > ApiConfig.getTouchSlop(getContext());
    }

    private boolean isTouchInsideLongPressView(MotionEvent event) {
        if (longPressView == null) return false;

        // Screen coordinates are compared because longPressView need not share this view's
        // coordinate space; the bounds are half-open, so x equal to the width is outside.
        int[] loc = new int[2];
        longPressView.getLocationOnScreen(loc);

        int localX = (int) event.getRawX() - loc[0];
        int localY = (int) event.getRawY() - loc[1];

        return localX >= 0 && localX < longPressView.getWidth()
            && localY >= 0 && localY < longPressView.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The list handles the event first and its result is returned unchanged; the code below
        // only observes the event.
        boolean value = super.dispatchTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setFingerDown(event);
                // A long press of an earlier touch no longer counts.
                longPressFired = false;
                if(isTouchInsideLongPressView(event)) {
                    startLongPressTimer();
                }
                if(touchListener != null) {
                    touchListener.onTouchDown(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPressTimer();
                // With no tracker, because there was no drag since the list was last idle,
                // isStable stays false.
                boolean isStable = false;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1);
                    // Example: 0.3 px/ms is below 0.5, so the list is stopped where it is and the
                    // release counts as stable.
                    isStable = Math.abs(velocityTracker.getYVelocity()) < velocityThreshold;
                    if (isStable) {
                        stopScroll();
                    }
                }
                // A long press that fired blocks onTouchUp unless the content is at rest; after a
                // long press without any drag there is no tracker, so the touch-up is skipped.
                boolean inhibitTap = longPressFired && !isStable;
                if(!inhibitTap && touchListener != null) {
                    touchListener.onTouchUp(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Jitter within the slop keeps the long-press timer running.
                if(isMovedBeyondSlop(event)) {
                    cancelLongPressTimer();
                }
                break;
        }

        return value;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        switch (state) {
            // Each drag starts a new tracker, offset and time base; settling keeps the same
            // tracker so the fling is still measured.
            case SCROLL_STATE_DRAGGING: {
                startVelocityTracking();
                scrollOffset = 0;
                gestureStartTime = SystemClock.uptimeMillis();
                break;
            }
            case SCROLL_STATE_IDLE: {
                stopVelocityTracking();
                break;
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if(velocityTracker != null) {
            scrollOffset += dy;
            // Synthetic event with x 0 and y the scroll offset, timed from the drag start, so the
            // tracker measures content speed, not finger speed; it is recycled once the tracker
            // has read it.
            MotionEvent move = MotionEvent.obtain(gestureStartTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, scrollOffset, 0);
            velocityTracker.addMovement(move);
            move.recycle();
        }
    }

    void startVelocityTracking(){
        // Recycles any previous tracker before obtaining a new one.
        stopVelocityTracking();
        velocityTracker = VelocityTracker.obtain();
    }

    void stopVelocityTracking(){
        if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setLongPressView(View longPressView) {
        this.longPressView = longPressView;
    }

    private void setFingerDown(MotionEvent event){
        fingerDown.set(event.getX(), event.getY());
    }

    public void setOnTouchListener(final TouchListener listener){
        touchListener = listener;
    }

    /**
     * onLongPress comes from the main-looper handler after 500 ms; the other two come from
     * dispatchTouchEvent.
     */
    interface TouchListener {
        void onTouchDown(RecyclerView view);
        void onTouchUp(RecyclerView view);
        void onLongPress(RecyclerView view);
    }
}
