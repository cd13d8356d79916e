/*
 * Passes touch events straight to a GestureTouchListener: down goes to onDown, up and cancel go to
 * onTouchUp, and move goes to onTouchMove, with each result returned as the event's handled flag.
 * The base GestureDetector sees an event only when the listener is null or for other actions such
 * as extra pointers.
 */
package eu.welsara.welsara.view.calibration;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CalibrationGestureDetector extends GestureDetector {
    private GestureTouchListener listener;

    CalibrationGestureDetector(Context context, GestureTouchListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    return listener.onDown(ev);
                }

                break;
            case MotionEvent.ACTION_UP:
            // Cancel shares the up path, so the drag flag is cleared when a gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    return listener.onTouchUp(ev);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    return listener.onTouchMove(ev);
                }

                break;
        }
        return super.onTouchEvent(ev);
    }

    interface GestureTouchListener extends GestureDetector.OnGestureListener {
        boolean onTouchMove(MotionEvent event);

        boolean onTouchUp(MotionEvent event);
    }
}
