/*
 * Wraps the platform GestureDetector to spot a two-finger double tap on top of the normal
 * single-pointer gestures. onTouchEvent keeps copies of key events across gestures: a second
 * finger going down sets the start of a tap, the final up ends it, and the next first-finger down
 * is checked by isDoubleTap against those two times. A matching down sets doubleTapPending. The
 * callback's onDoubleTapEnd then fires when that gesture also ends as a multi-touch gesture. Every
 * up or cancel reports onTouchEnd and resets the per-gesture state, and events seen while
 * multi-touch is active are kept from the base detector.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TapGestureDetector extends GestureDetector {
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private TouchCallback listener;

    /**
     * Private copies obtained from incoming events; each is recycled before it is replaced.
     */
    private MotionEvent downEvent        = null;
    private MotionEvent firstTapEvent    = null;
    private MotionEvent secondTapEvent   = null;

    /**
     * -1 means no pointer is tracked in that slot.
     */
    private int activePointerId = -1;
    private int secondPointerId = -1;
    private boolean multiTouchActive = false;
    private boolean doubleTapPending = false;

    private int tapTimeout;
    private int minDoubleTapInterval;
    private int doubleTapTimeout;

    TapGestureDetector(Context context, OnGestureListener listener, TouchCallback touchCallback) {
        super(context, listener);

        this.listener = touchCallback;

        this.tapTimeout = ViewConfiguration.getTapTimeout();
        // The next down must come more than 40 ms after the first gesture ended.
        this.minDoubleTapInterval = 40;
        this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    /**
     * Copies the event because the incoming MotionEvent belongs to the caller, and recycles the
     * old copy to return it to the pool.
     */
    private void replaceDownEvent(MotionEvent event) {
        if (downEvent != null) {
            downEvent.recycle();
        }

        downEvent = MotionEvent.obtain(event);
    }

    // The first gesture must have been short and the current one must follow it within the double tap window
    private boolean isDoubleTap(MotionEvent firstTapEvent, MotionEvent secondTapEvent, MotionEvent currentTapEvent) {
        if (firstTapEvent == null || secondTapEvent == null) {
            return false;
        }

        // The first gesture, from its recorded start to its recorded up, must last less than
        // tapTimeout.
        if (secondTapEvent.getEventTime() - firstTapEvent.getEventTime() >= tapTimeout) {
            return false;
        }

        long deltaOfSecondAndThird = currentTapEvent.getEventTime() - secondTapEvent.getEventTime();

        // Example: with the start at 1000 ms, the up at 1080 ms and the new down at 1300 ms, the
        // gap of 220 ms passes if doubleTapTimeout is above 220 and tapTimeout is above 80.
        return deltaOfSecondAndThird > minDoubleTapInterval && deltaOfSecondAndThird < doubleTapTimeout;
    }

    private void replaceFirstTap(MotionEvent event) {
        if (firstTapEvent != null) {
            firstTapEvent.recycle();
        }

        firstTapEvent = MotionEvent.obtain(event);
    }

    private void replaceSecondTap(MotionEvent event) {
        if (secondTapEvent != null) {
            secondTapEvent.recycle();
        }

        secondTapEvent = MotionEvent.obtain(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index           = event.getActionIndex();
        int pointerId       = event.getPointerId(index);
        // Read before the switch, so the up that ends a multi-touch gesture is still kept from the
        // base detector even though the flag is cleared below.
        boolean isMultiTouch = multiTouchActive;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = pointerId;
                velocityTracker.clear();
                velocityTracker.addMovement(event);

                // Checked before replaceFirstTap, because isDoubleTap must compare against the
                // previous gesture's events.
                if (isDoubleTap(firstTapEvent, secondTapEvent, event)) {
                    doubleTapPending = true;
                }

                replaceDownEvent(event);
                replaceFirstTap(event);

                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerId == activePointerId) {
                    activePointerId = -1;
                } else if (pointerId == secondPointerId) {
                    secondPointerId = -1;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger is tracked; a third finger is ignored.
                if (secondPointerId == -1) {
                    secondPointerId = pointerId;

                    // The tap start moves to the second finger's down, so a two-finger tap is
                    // timed from there.
                    replaceDownEvent(event);
                    replaceFirstTap(event);

                    multiTouchActive = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end time is recorded only for multi-touch gestures, so only those can be the
                // first half of a double tap.
                if (multiTouchActive) {
                    replaceSecondTap(event);

                    // Both conditions are needed: this gesture began within the double-tap window
                    // and also used two fingers.
                    if (doubleTapPending) {
                        listener.onDoubleTapEnd(event);
                    }
                }

                // Fires for every up and cancel, whether or not a double tap ended.
                listener.onTouchEnd(event);

                multiTouchActive = false;
                doubleTapPending = false;
                activePointerId = secondPointerId = -1;
                break;
        }

        // Short-circuits, so super.onTouchEvent is skipped while multi-touch was active.
        return isMultiTouch || super.onTouchEvent(event);
    }

    public interface TouchCallback {
        void onDoubleTapEnd(MotionEvent event);
        void onTouchEnd(MotionEvent event);
    }
}
