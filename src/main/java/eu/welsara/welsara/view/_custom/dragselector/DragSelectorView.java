/*
 * Base view for a radial picker. Pressing the touch area grows a circle and fades in targets
 * placed around it at their angles, and dragging draws a trace toward the target in the drag
 * direction. onTouch turns each event into a point relative to the touch view's centre, finds the
 * target (none inside the circle), moves the highlight, and then routes the event to onDragStart,
 * onDragMove or onDragEnd. Subclasses supply the layout and the target list. Releasing reports a
 * selection only if the finger moved beyond the touch slop, and then the picker closes.
 */
package eu.welsara.welsara.view._custom.dragselector;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.edit.staticscene.TraceView;

import java.util.List;

public abstract class DragSelectorView extends FrameLayout implements View.OnTouchListener {

    @BindView(R.id.main_ui) protected View mainUI;
    @BindView(R.id.circle) protected ImageView circle;
    @BindView(R.id.extraViews) protected View extraViews;
    @BindView(R.id.trace_view) protected TraceView traceView;
    @BindView(R.id.touchView) protected View touchView;
    /**
     * Changed only by open() and close().
     */
    private DragState status = DragState.CLOSED;
    protected DragSelectorListener listener = null;
    /**
     * Set on ACTION_DOWN; onDragMove measures movement from it, so each drag must begin with a
     * down event.
     */
    private PointF dragStart;
    /**
     * Once set during a drag it stays true until the next onDragStart.
     */
    protected boolean moved = false;
    /**
     * The currently highlighted target, or null; onTouch compares it with each new hit to change
     * the highlight only when the hit changes.
     */
    protected DragTarget activeView = null;
    /**
     * Reused buffers for getLocationOnScreen, so the many calls during a drag do not allocate
     * arrays.
     */
    int[] mainLocation = new int[2];
    int[] viewLocation = new int[2];

    public enum DragState {
        OPEN, CLOSED
    }

    public DragSelectorView(Context context) {
        super(context);
        init(context);
    }

    public DragSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DragSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // Distance of pointOnLine from the line through the origin and finish; points behind finish never match.
    private float perpendicularDistance(PointF pointOnLine, PointF finish) {
        // Example: finish (0,-100) and pointOnLine (30,-80) have a dot product of 8000, which is
        // not negative, and a distance of 3000/100 = 30.
        if (finish.x*pointOnLine.x + finish.y*pointOnLine.y < 0) return Float.MAX_VALUE;
        return Math.abs(finish.y * pointOnLine.x - finish.x * pointOnLine.y) / (float) Math.sqrt(finish.x * finish.x + finish.y * finish.y);
    }

    /**
     * Returns the screen-pixel vector from mainUI's centre to the centre of the target's primary
     * view; with mainUI at (100,200) and 300 px square, its centre is (250,350).
     */
    private PointF centerOffset(DragTarget target) {
        mainUI.getLocationOnScreen(mainLocation);
        float centerX = mainLocation[0] + mainUI.getWidth() / 2;
        float centerY = mainLocation[1] + mainUI.getHeight() / 2;

        View v = target.getPrimaryView();
        v.getLocationOnScreen(viewLocation);
        // The size is multiplied by scale so that a highlighted target, scaled to 1.2, still
        // yields its visual centre.
        float targetX = viewLocation[0] + (v.getWidth() * v.getScaleX()) / 2;
        float targetY = viewLocation[1] + (v.getHeight() * v.getScaleY()) / 2;

        return new PointF(targetX - centerX, targetY - centerY);
    }

    /**
     * Positions every target but fades in only active ones; inactive targets stay hidden from init
     * or the last close.
     */
    private void showExtraViews() {
        positionExtraViews();
        for (DragTarget target : getExtraViews()) {
            if (target.isActive()) target.showPrimary();
        }
    }

    private void positionExtraViews() {
        // Circle width is 0 before layout, so placement waits for a pre-draw pass. The listener
        // stays registered until the width is positive, and returning false skips that frame so
        // targets never flash at their old spot.
        circle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                float fixOffset = circle.getWidth() * 0.5f;
                if (fixOffset > 0) {
                    for (DragTarget target : getExtraViews()) {
                        View primaryView = target.getPrimaryView();
                        View secondaryView = target.getSecondaryView();

                        float pOffset = primaryView.getWidth() * 0.5f;
                        float paddingBottom = getResources().getDimensionPixelSize(R.dimen.paragraph_padding);
                        float offset = fixOffset + pOffset + paddingBottom;
                        // Angles are radians clockwise from straight up. With offset 200, angle 0
                        // gives (0,-200), directly above; π/2 gives (200,0), to the right.
                        float x = offset * (float) Math.sin(target.getAngle());
                        float y = offset * (float) -Math.cos(target.getAngle());
                        primaryView.setTranslationX(x);
                        primaryView.setTranslationY(y);
                        secondaryView.setTranslationX(x);
                        // The secondary view sits further up by the primary's half-width plus the
                        // padding, above its primary.
                        secondaryView.setTranslationY(y - pOffset - paddingBottom);
                    }
                    circle.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });
    }

    /**
     * Grows mainUI from scale 0 to 1 with an overshoot; collapseMainUI below is its linear
     * reverse.
     */
    private void expandMainUI() {
        AppUtils.fadeOutDefault(touchView);
        mainUI.animate()
                .scaleX(1).scaleY(1)
                .setInterpolator(new OvershootInterpolator(2))
                .setDuration(250)
                .start();
    }

    private void hideExtraViews() {
        for (DragTarget target : getExtraViews()) {
            target.hidePrimary();
        }
    }

    private void collapseMainUI() {
        AppUtils.fadeInDefault(touchView);
        mainUI.animate()
                .scaleX(0).scaleY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(250)
                .start();
    }


    public void open() {
        status = DragState.OPEN;
        showExtraViews();
        expandMainUI();
    }

    protected void init(Context context) {
        // init runs from the constructors, so the subclass's getLayout and getExtraViews are
        // called before that subclass's own field initializers have run.
        ButterKnife.bind(this, inflate(context, getLayout(), this));
        setClipChildren(false);

        for (DragTarget target : getExtraViews()) {
            target.hideInstantly();
        }

        // Scale 0 keeps the picker invisible until open() expands it.
        mainUI.setScaleX(0);
        mainUI.setScaleY(0);

        // Only touchView receives touches; the picker's other views do not get this listener.
        touchView.setOnTouchListener(this);
    }

    /**
     * Clamps dragPoint in place to the circle's radius. Example: radius 100 and point (300,400) at
     * distance 500 scale by 0.2 to (60,80).
     */
    public void dragTo(PointF dragPoint) {
        float distToView = (float) Math.sqrt(dragPoint.x * dragPoint.x + dragPoint.y * dragPoint.y);
        float circleRadius = circle.getWidth() * 0.5f;
        if (distToView > circleRadius) {
            float scale = circleRadius / distToView;
            dragPoint.x *= scale;
            dragPoint.y *= scale;
        }
        // Uses the unclamped distance, so secondaries hide once the finger is past half the
        // radius, even far outside the circle.
        if (distToView >= (circleRadius * 0.5f)) {
            for (DragTarget target : getExtraViews()) {
                target.hideSecondary();
            }
        }
        traceView.setTraceToPoint(dragPoint);
    }

    protected void onDragStart(PointF point, DragTarget target) {
        // Keeps parents such as scroll containers from taking over the rest of this gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        // A copy, so the press point stays where it was when dragTo below scales point in place.
        dragStart = new PointF(point.x, point.y);
        moved = false;
        // Opening first starts the positioning before the trace is drawn.
        open();
        if (target != null) {
            traceToView(target);
        } else {
            dragTo(point);
        }
        if (listener != null) listener.onDragStarted(this);
    }

    /**
     * Draws the trace from mainUI's centre to the target's centre, passing the primary view's
     * width along.
     */
    public void traceToView(DragTarget target) {
        PointF offset = centerOffset(target);
        traceView.updateTrace(offset, target.getPrimaryView().getWidth());
    }

    /**
     * Targets are checked in list order, so where several match, the earliest active one wins.
     */
    protected DragTarget findViewAt(PointF point) {
        for (DragTarget target : getExtraViews()) {
            if (target.isActive() && isPointOnView(point, target)) return target;
        }
        return null;
    }

    public void close() {
        status = DragState.CLOSED;
        hideExtraViews();
        collapseMainUI();
    }

    protected void onDragMove(PointF point, DragTarget target) {
        // Compares the larger axis movement with the touch slop. Example: slop 24 and a move of
        // (10,30) give 30 > 24, so moved becomes true.
        if (Math.max(Math.abs(point.x - dragStart.x), Math.abs(point.y - dragStart.y)) > ApiConfig.getTouchSlop(getContext())) {
            moved = true;
        }
        if (target != null) {
            traceToView(target);
        } else {
            dragTo(point);
        }
    }

    /**
     * A press released without movement is reported as cancelled even over a target. The listener
     * is notified before close() hides the views.
     */
    protected void onDragEnd(PointF point, DragTarget target) {
        if (listener != null) {
            if (moved) {
                listener.onTargetSelected(this, target);
            } else {
                listener.onDragCancelled(this);
            }
        }
        close();
    }

    protected boolean isInsideCircle(PointF point) {
        float distToView = (float) Math.sqrt(point.x * point.x + point.y * point.y);
        float circleRadius = circle.getWidth() * 0.5f;
        return distToView <= circleRadius;
    }

    protected boolean isPointOnView(PointF point, DragTarget target) {
        PointF offset = centerOffset(target);
        // The ray from the centre through the touch point is the line; a target is hit when its
        // centre lies ahead on that ray within one primary width of it.
        return perpendicularDistance(offset, new PointF(point.x, point.y)) <= target.getPrimaryView().getWidth();
    }

    protected abstract int getLayout();

    protected abstract List<DragTarget> getExtraViews();

    public DragState getStatus() {
        return status;
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // point relative to the centre of the touch view
        PointF point = new PointF(motionEvent.getX() - touchView.getWidth() / 2, motionEvent.getY() - touchView.getHeight() /2);
        // Inside the circle no target is hit, which also keeps the zero-length direction out of
        // perpendicularDistance.
        DragTarget target = isInsideCircle(point) ? null : findViewAt(point);

        if (activeView != target) {
            if (target != null) target.highlight();
            if (activeView != null) activeView.unhighlight();
            // The circle dims to 0.7 alpha while a target is under the finger and returns to full
            // alpha otherwise.
            circle.animate()
                    .alpha(target != null ? 0.7f : 1.0f)
                    .setDuration(250)
                    .start();
            activeView = target;
        }

        // Actions other than down, up and move only update the highlight above.
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                onDragStart(point, target);
                break;
            case MotionEvent.ACTION_UP:
                onDragEnd(point, target);
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMove(point, target);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    public void setDragSelectorListener(DragSelectorListener listener) {
        this.listener = listener;
    }

}
