/*
 * Abstract paint view that shows a scene preview which can tilt back in 3D, and turns taps and
 * drags on an interaction surface into colour changes recorded in a StateCache for one direction,
 * which the subclass supplies. Touches reach TapGestureDetector only in MODE_ACTIVE. Its callbacks
 * map screen points through PointMapper into a rotated unit space, ask the activity's cached model
 * which segments lie along the stroke, record weighted changes and then refresh. Callers must set
 * the light paint and picked colour and call createDisposables before layout or gestures, since
 * both read them. The tilt lives in sceneMatrix, which applyProgress rebuilds and which is applied
 * to sceneView as a static child transformation; updateLayout derives its scale and translateY
 * once the scene view is first laid out.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.cache.StateCache;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.render.blur.SegmentMap;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.MainActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class PaintView extends FrameLayout implements GestureDetector.OnGestureListener, TapGestureDetector.TouchCallback {

    /**
     * Dereferenced by first layout, taps, drags and previews, so setLightPaint must run before any
     * of them.
     */
    StateCache lightPaint;
    LightState pickedColor;
    /**
     * Half the height difference between the enclosing ScrollView and this view, set in
     * updateLayout; PaintViewDown uses it to shift the tilted scene.
     */
    protected float offsetY;
    protected float translateY;
    /**
     * Scale of the fully tilted scene. It stays 0 until updateLayout sees a nonzero offsetY, and
     * in that state progress 1 gives a scale of 1 - 1 * (1 - 0) = 0.
     */
    protected float scale;
    @BindView(R.id.sceneView) View sceneView;
    @BindView(R.id.scenePreview) ImageView scenePreview;
    @BindView(R.id.sceneInteractionSurface) View sceneInteractionSurface;
    @BindView(R.id.sceneBorder) View sceneBorder;

    /**
     * Null until createDisposables, so onDown, onSingleTapUp and onDoubleTapEnd need that call
     * first.
     */
    private CompositeDisposable disposables;
    /**
     * Latest flush timer; each new tap or down disposes the previous one before adding its own.
     */
    private Disposable flushSubscription;

    /**
     * No-op success handlers for the Rx subscriptions below; errors go to AppUtils.logException.
     */
    private static void ignoreResult(Boolean b) {

    }

    public void createDisposables() {
        disposables = new CompositeDisposable();
    }

    private static void ignoreDownResult(Boolean b) {}

    private static void ignoreTapResult(Boolean b) {}

    /**
     * Only MODE_ACTIVE lets touches through to the gesture detector; setMode also changes the
     * scene's look for INVISIBLE and EDITING.
     */
    public enum Mode {MODE_ACTIVE, MODE_INACTIVE, MODE_EDITING, MODE_INVISIBLE};

    private TapGestureDetector touchHandler;
    private Listener listener;

    /**
     * Drag speed in dp per second at which handleDrag's ratio is 1.
     */
    private final float referenceDistance = 400;
    /**
     * Inverse of the display density, set in init; it turns pixel velocities into dp.
     */
    private float dpScale = 1;
    private final float transformFactor = 0.0375f;
    private final float zoomFactor = 0.25f;

    /**
     * Keeps the LivePaint analytics event to at most once per view instance.
     */
    private boolean liveModeLogged = false;

    /**
     * Tilt about the X axis, in degrees, at progress 1.
     */
    protected final float rotationAngle = 70;

    /**
     * Read on each draw of sceneView by getChildStaticTransformation; PaintViewHint.attachTo
     * shares this object by reference.
     */
    protected Matrix sceneMatrix = new Matrix();

    public PaintView(Context context) {
        super(context);
        init(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private Mode mode = Mode.MODE_ACTIVE;

    private class PointMapper {

        /**
         * Row-major 2x3 affine transform: x' = m0*x + m1*y + m2 and y' = m3*x + m4*y + m5.
         */
        private float[] matrixValues = new float[6];

        /**
         * Returns a new point and leaves the input untouched; it uses whatever computeMatrix last
         * stored.
         */
        PointF mapPoint(PointF point) {
            return new PointF(
                    point.x * matrixValues[0] + point.y * matrixValues[1] + matrixValues[2],
                    point.x * matrixValues[3] + point.y * matrixValues[4] + matrixValues[5]);
        }

        /**
         * Rebuilt before every tap and drag because the preview rotation can change in between.
         * Example at rotation 0 on an 800x600 surface: the centre (400,300) maps to (0,0),
         * (700,300) to (1,0) and (400,0) to (0,1).
         */
        public void computeMatrix() {
            double rotation = scenePreview.getRotation();

            float cosRotation = (float)Math.cos(Math.toRadians(rotation));
            float sinRotation = (float)Math.sin(Math.toRadians(rotation));

            float centerX = sceneInteractionSurface.getWidth() / 2;
            float centerY = sceneInteractionSurface.getHeight() / 2;

            // Half of the shorter side maps to length 1, so the unit space is square whatever the
            // aspect ratio.
            float unitMultiplier = 1f / Math.min(sceneInteractionSurface.getWidth() / 2, sceneInteractionSurface.getHeight() / 2);

            // Maps surface coordinates to a rotated unit space centred on the surface, y pointing up
            matrixValues[2] = cosRotation * -unitMultiplier * centerX -
                    unitMultiplier * sinRotation * centerY;

            matrixValues[5] = -unitMultiplier * sinRotation * centerX +
                    unitMultiplier * cosRotation * centerY;

            matrixValues[0] = unitMultiplier * cosRotation;
            matrixValues[1] = unitMultiplier * sinRotation;

            matrixValues[3] = unitMultiplier * sinRotation;
            matrixValues[4] = cosRotation * -unitMultiplier;

        }
    }

    /**
     * Copy of the previous gesture event, so that each onScroll paints only the segment since the
     * last call and not the whole stroke from the down.
     */
    private MotionEvent lastScrollEvent;

    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    private PointMapper pointMapper = new PointMapper();

    private void init(Context context) {
        inflate(context, R.layout.view_paint_view, this);
        ButterKnife.bind(this);

        // Without this, getChildStaticTransformation would never be consulted and sceneMatrix
        // would have no effect.
        setStaticTransformationsEnabled(true);
        // Lets the tilted, shifted scene draw outside this view's bounds.
        setClipChildren(false);

        touchHandler = new TapGestureDetector(context, this, this);

        // Touch coordinates are therefore relative to the interaction surface, which is what
        // PointMapper centres on.
        sceneInteractionSurface.setOnTouchListener(this::onSceneTouch);

        dpScale = 1f / getResources().getDisplayMetrics().density;

        // Waits until the scene view has a real height, removes itself so it runs once, then sizes
        // the tilt and shows the first preview.
        sceneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (sceneView.getHeight() > 0) {
                    sceneView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateLayout();
                    applyPreview();
                }
            }
        });
    }

    protected abstract int getDirection();

    /**
     * Blends from flat to fully tilted. With scale 0.5 and progress 0.5, the rotation is 35
     * degrees and the scale 1 - 0.5 * 0.5 = 0.75; progress 0 gives an identity transform.
     */
    protected Matrix buildSceneMatrix(View view, float progress) {
        return buildCameraMatrix(view, rotationAngle * progress, 1f - progress * (1f - scale));
    }

    /**
     * The pivot is the bottom centre: preTranslate moves it to the origin, the camera rotates the
     * view about X, and the post steps scale it and move it back, so the view tips back about its
     * bottom edge.
     */
    private Matrix buildCameraMatrix(View view, float rotation, float scale) {
        Camera cam = new Camera();
        // The camera's z location, set from the view width, controls how strong the tilt's
        // perspective appears.
        cam.setLocation(0, 0, -view.getWidth());
        cam.rotateX(rotation);
        Matrix viewMatrix = new Matrix();
        cam.getMatrix(viewMatrix);
        viewMatrix.preTranslate(-view.getWidth() / 2, -view.getHeight());
        viewMatrix.postScale(scale, scale);
        viewMatrix.postTranslate(view.getWidth() / 2, view.getHeight());
        return viewMatrix;
    }

    /**
     * Maps the top centre through the full tilt at scale 1 and returns the tilted height above the
     * bottom edge. For example, a height of 1000 with the top mapped to y 700 gives 300.
     */
    private float computeBottomOffset(View view) {
        Matrix cameraMatrix = buildCameraMatrix(view, rotationAngle, 1);
        float points[] = {view.getWidth() / 2, 0};
        float results[] = new float[points.length];
        cameraMatrix.mapPoints(results, points);
        return view.getHeight() - results[1];
    }

    /**
     * Example: the scroll view is 2000 high and this view 1200, so offsetY is 400; with padding 16
     * and a tilted height of 300, scale = (400 - 32) / 300 * 0.75 = 0.92 and translateY = (400 -
     * 276) / 2 = 62.
     */
    private void updateLayout() {
        ViewParent parentView = getParent();
        while (parentView != null && !(parentView instanceof ScrollView)) {
            parentView = parentView.getParent();
        }

        // Without a ScrollView ancestor, offsetY, scale and translateY keep their previous values.
        if (parentView != null) {

            offsetY = (((ScrollView) parentView).getHeight() - getHeight()) / 2;
            if (offsetY != 0) {
                float height = computeBottomOffset(sceneView);

                scale = (offsetY - getResources().getDimensionPixelSize(R.dimen.paragraph_padding) * 2) / height * 0.75f;

                translateY = (offsetY - height * scale) / 2;
            }
        }

    }

    private void handleTap(View view, PointF point) {

        if (!liveModeLogged) {
            Analytics.logEvent("LivePaint",
                    new Analytics.EventParam("lightMode", getDirection()));
            liveModeLogged = true;
        }

        pointMapper.computeMatrix();

        PointF mappedPoint = pointMapper.mapPoint(point);

        // A tap passes the same point as both ends of the line, so only the segments under that
        // point receive changes.
        MainActivity.from(getContext()).activityHelper.getCachedModel(
                lightPaint.lamp.getAddress(),
                getDirection(),
                view)
                .collectAlongLine(mappedPoint, mappedPoint, new SegmentMap.SegmentCallback() {

                    @Override
                    public void onSegment(int segment, float weight) {
                        // A tap applies a fixed quarter of each segment weight, whatever its
                        // speed.
                        lightPaint.recordChange(getDirection(), pickedColor, weight * zoomFactor, segment);
                    }
                });

        refresh();

    }

    /**
     * The change per segment grows with drag speed, so fast strokes paint more strongly than slow
     * ones.
     */
    private void handleDrag(View view, PointF start, PointF end, float velocity) {

        if (!liveModeLogged) {
            Analytics.logEvent("LivePaint",
                    new Analytics.EventParam("lightMode", getDirection()));
            liveModeLogged = true;
        }

        pointMapper.computeMatrix();

        PointF p1 = pointMapper.mapPoint(start);
        PointF p2 = pointMapper.mapPoint(end);

        // Example: 2000 px/s at density 2 gives 1000 dp/s, so the ratio is 2.5 and the transform
        // rate is 2.5 * 0.0375 = 0.09375.
        final float ratio = velocity * dpScale / referenceDistance;

        float transformRate = ratio * transformFactor;

        MainActivity.from(getContext()).activityHelper.getCachedModel(
                lightPaint.lamp.getAddress(),
                getDirection(),
                view)
                .collectAlongLine(p1, p2, new SegmentMap.SegmentCallback() {

                    @Override
                    public void onSegment(int segment, float weight) {
                        lightPaint.recordChange(getDirection(), pickedColor, weight * transformRate, segment);
                    }
                });

        refresh();
    }

    @Override
    public void onTouchEnd(MotionEvent event) {
        // Marks the paint state ready when any touch sequence ends, drags included.
        lightPaint.onReady();
    }

    private boolean onSceneTouch(View view, MotionEvent evt) {
        if (mode == Mode.MODE_ACTIVE) {
            // In any other mode this returns false, so the surface does not consume the event.
            return touchHandler.onTouchEvent(evt);
        }
        return false;
    }

    /**
     * Redraws the scene preview.
     */

    public void refresh() {
        // Delegates to the subclass, which shows the scene for its own direction.
        updateScene();
    }

    public abstract void updateScene();

    public void applyProgress(float progress) {
        // Replaces the matrix object, so a hint attached earlier keeps the old one until attachTo
        // runs again.
        sceneMatrix = buildSceneMatrix(sceneView, progress);
        sceneView.invalidate();
    }

    public void applyPreview() {
        // Remote paints are shown through the catalog; the others are rendered from the lamp
        // address.
        if (lightPaint.applyRemotely) {
            MainActivity.from(getContext()).activityHelper.showCatalog(lightPaint.snapshot, getDirection(), scenePreview);
        } else {
            MainActivity.from(getContext()).activityHelper.showScene(lightPaint.lamp.getAddress(), lightPaint.snapshot, getDirection(), scenePreview);
        }

        refresh();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (child == sceneView) {
            // Returning true makes the framework draw sceneView with sceneMatrix; other children
            // keep the default transformation.
            t.getMatrix().set(sceneMatrix);
            return true;
        }
        return super.getChildStaticTransformation(child, t);
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        // Stops the enclosing ScrollView from taking over the gesture while painting.
        getParent().requestDisallowInterceptTouchEvent(true);
        // One flush timer at a time: the previous gesture's timer stops.
        if (flushSubscription != null) flushSubscription.dispose();
        disposables.add(flushSubscription =
                lightPaint.scheduleFlush().subscribe(PaintView::ignoreDownResult, AppUtils::logException)
        );

        // Starts velocity from zero for each gesture so an earlier stroke's speed does not leak
        // into this one.
        velocityTracker.clear();
        velocityTracker.addMovement(motionEvent);

        setLastScrollEvent(motionEvent);

        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // One flush timer at a time: the previous gesture's timer stops.
        if (flushSubscription != null) flushSubscription.dispose();
        disposables.add(flushSubscription =
                lightPaint.scheduleFlush().subscribe(PaintView::ignoreTapResult, AppUtils::logException)
        );
        handleTap(scenePreview, new PointF(motionEvent.getX(), motionEvent.getY()));

        lightPaint.onReady();

        if (listener != null) {
            listener.onUpdate();
        }
        // Returning false lets the detector go on handling the event sequence.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {

        velocityTracker.addMovement(move);
        // Units of 1000 give velocities in pixels per second, which handleDrag converts to dp.
        velocityTracker.computeCurrentVelocity(1000);

        float speedX = velocityTracker.getXVelocity();
        float speedY = velocityTracker.getYVelocity();

        float totalSpeed = (float) Math.sqrt(speedX * speedX + speedY * speedY);

        // Paints from the previous event to this one, then stores this one as the new start.
        handleDrag(scenePreview, new PointF(lastScrollEvent.getX(), lastScrollEvent.getY()), new PointF(move.getX(), move.getY()), totalSpeed);

        setLastScrollEvent(move);

        if (listener != null) {
            listener.onUpdate();
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public void onDoubleTapEnd(MotionEvent event) {

        // A double tap clears the picked colour from this direction's channel.
        disposables.add(
                lightPaint.unsetChannel(getDirection(), pickedColor).subscribe(PaintView::ignoreResult, AppUtils::logException)
        );

        refresh();

        if (listener != null) {
            listener.onUpdate();
        }

        Analytics.logEvent("FillAll",
                new Analytics.EventParam("lightMode", getDirection()));

    }

    /**
     * PointMapper reads the preview's current rotation, so taps follow it, including partway
     * through the animated version.
     */
    void setPreviewRotation(float rotation, boolean animated) {
        if (animated) {
            AppUtils.rotateView(scenePreview, rotation);
        } else {
            scenePreview.setRotation(rotation);
        }
    }

    /**
     * Keeps its own copy because the framework reuses event objects after dispatch, and recycles
     * the previous copy to release it.
     */
    private void setLastScrollEvent(MotionEvent event) {
        if (lastScrollEvent != null) {
            lastScrollEvent.recycle();
        }

        lastScrollEvent = MotionEvent.obtain(event);
    }

    public void setLightPaint(StateCache lightPaint) {
        this.lightPaint = lightPaint;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Once disposed, the composite disposes anything added later, so gestures need a new
     * createDisposables call before they can schedule work again.
     */
    public void disposeAll() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    public void setMode(Mode mode) {
        if (mode != this.mode) {
            // A pivot at the top makes the editing shrink pull the scene toward its top edge.
            sceneView.setPivotY(0);

            ViewPropertyAnimator animation;

            // The fade and the edit scale are handled separately, so going from INVISIBLE straight
            // to EDITING fades the scene in and shrinks it at the same time.
            if (mode == Mode.MODE_INVISIBLE) {
                animation = sceneView.animate().alpha(0);
                animation.setDuration(250).start();
            } else if (this.mode == Mode.MODE_INVISIBLE) {
                animation = sceneView.animate().alpha(1);
                animation.setDuration(250).start();
            }

            if (mode == Mode.MODE_EDITING) {
                sceneView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(250).start();
                animation = sceneBorder.animate().alpha(0.5f);
                animation.setDuration(250).start();
            } else if (this.mode == Mode.MODE_EDITING) {
                sceneView.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
                animation = sceneBorder.animate().alpha(1);
                animation.setDuration(250).start();
            }
            this.mode = mode;
        }
    }

    /**
     * Called after each tap, each drag step and each double-tap end.
     */
    interface Listener {
        void onUpdate();
    };

    public void setPickedColor(LightState pickedColor) {
        this.pickedColor = pickedColor;
    }
}
