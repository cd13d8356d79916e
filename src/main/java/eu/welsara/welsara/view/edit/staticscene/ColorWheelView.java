/*
 * Base for a drag-driven color picker. Dragging from the wheel picks a LightState, which is
 * previewed live in colorPreview and reported to the listener when the drag ends. The wheel image
 * is built off the main thread after layout by the subclass's createWheelBitmap, then set on the
 * main looper. Two fixed slots are offered as extra drag targets: an eraser giving the default
 * state, and one giving the last picked color for this direction. Ending a drag on either slot
 * overrides the wheel position. Subclasses supply the bitmap, the mapping from position to color
 * and a direction code used for analytics and stored colors.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView;
import eu.welsara.welsara.view._custom.dragselector.DragTarget;

import java.util.Arrays;
import java.util.List;

public abstract class ColorWheelView extends DragSelectorView {

    @BindView(R.id.colorPreview) ColorPreviewView colorPreview;
    @BindView(R.id.eraserView) ColorPreviewView eraserView;
    @BindView(R.id.eraserLabel) View eraserLabel;
    @BindView(R.id.previousColorView) ColorPreviewView previousColorView;
    @BindView(R.id.previousColorLabel) View previousColorLabel;

    /**
     * Null until setColorWheelListener is called; onDragEnd skips the callback while it is null.
     */
    protected ColorPickListener colorWheelListener = null;
    protected LightState pickedColor;

    // Static drag targets
    protected StaticSceneSelector eraserSlot;
    /**
     * Both slots are created lazily in getExtraViews and then kept, so onDragEnd can tell them
     * apart from other targets by identity.
     */
    protected StaticSceneSelector previousColorSlot;

    /**
     * Own enabled flag read by isEnabled and onTouch; setEnabled changes it and the alpha of
     * colorPreview.
     */
    private boolean enabled = true;


    public ColorWheelView(Context context) {
        super(context);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setWheelBitmap(Bitmap bitmap) {
        circle.setImageBitmap(bitmap);
    }

    /**
     * Runs on the worker thread started in showExtraViews: the bitmap is built here, and only
     * setting it on the image view is posted to the main looper, where Android views must be
     * changed.
     */
    private void renderWheelAsync(final int size) {
        final Bitmap bitmap = createWheelBitmap(size);
        new Handler(Looper.getMainLooper())
                .post(() -> setWheelBitmap(bitmap));
    }

    public abstract Bitmap createWheelBitmap(int size);


    /**
     * A StaticSceneSelector target wins over the pointer position. Otherwise the offset from the
     * center is divided by half the wheel's size, and y is negated so that up is positive. For a
     * 400x400 wheel, a delta of (100, -50) gives colorAt(0.5, 0.25). The half size uses integer
     * division.
     */
    private LightState pickColor(PointF deltaPoint, DragTarget dragTarget) {
        if (dragTarget != null && dragTarget instanceof StaticSceneSelector) {
            StaticSceneSelector selector = (StaticSceneSelector) dragTarget;
            return selector.getSelectedColor();
        }

        return colorAt(deltaPoint.x/(circle.getWidth()/2), -deltaPoint.y/(circle.getHeight()/2));
    }

    public abstract LightState colorAt(float x, float y);


    @Override
    public void open() {
        // Refreshes both slot previews on every open, so the previous-color slot shows the color
        // currently stored for this direction.
        super.open();
        eraserView.setPickedColor(LightState.defaultState());
        previousColorView.setPickedColor(AppPreferences.getLastPickedColor(getDirection()));
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Posted so it runs after the view is laid out; before that circle can report a zero size
        // and no wheel would be rendered.
        post(this::showExtraViews);
    }



    @Override
    protected void onDragStart(PointF deltaPoint, DragTarget dragTarget) {
        super.onDragStart(deltaPoint, dragTarget);
        Analytics.logEvent("ColorPickerOpened", new Analytics.EventParam("lightMode", getDirection()));
    }

    @Override
    protected void onDragMove(PointF deltaPoint, DragTarget dragTarget) {
        super.onDragMove(deltaPoint, dragTarget);
        // The preview changes only once the superclass has marked the drag as moved.
        if (moved) {
            colorPreview.setPickedColor(pickColor(deltaPoint, dragTarget));
        }
    }


    /**
     * Uses the smaller side so the square bitmap fits; with a zero size nothing is rendered and
     * the wheel keeps no image.
     */
    public void showExtraViews() {
        int width = circle.getWidth();
        int height = circle.getHeight();
        final int size = Math.min(width, height);

        if (size > 0) {
            Thread renderBitmap = new Thread(() -> ColorWheelView.this.renderWheelAsync(size));
            renderBitmap.start();
        }
    }

    @Override
    protected void onDragEnd(PointF deltaPoint, DragTarget dragTarget) {

        // Only a drag that moved reaches the listener; a touch without movement changes nothing
        // and is logged as cancelled below.
        if (moved) {
            LightState pickedColor = pickColor(deltaPoint, dragTarget);
            colorPreview.setPickedColor(pickedColor);
            if (colorWheelListener != null)
                colorWheelListener.onPickedColor(this, pickedColor);
        }

        // Order matters: the cancelled case is checked first, then the two slots by identity; any
        // other target, or the wheel itself, counts as a plain pick.
        String type = "ColorPicked";
        if (!moved) type = "ColorPickingCancelled";
        else if (dragTarget == eraserSlot) type = "EraserSelected";
        else if (dragTarget == previousColorSlot) type = "PreviousColorSelected";

        Analytics.logEvent(type, new Analytics.EventParam("lightMode", getDirection()));
        // The superclass's end-of-drag handling runs only after the pick has been reported and
        // logged.
        super.onDragEnd(deltaPoint, dragTarget);
    }


    protected abstract int getDirection();

    @Override
    protected List<DragTarget> getExtraViews() {
        // Locked so that concurrent callers cannot create two different slot objects, which would
        // break the identity checks in onDragEnd.
        synchronized (this) {

            if (eraserSlot == null) {
                eraserSlot = new StaticSceneSelector() {
                    @Override
                    public View getPrimaryView() {
                        return eraserView;
                    }

                    @Override
                    public View getSecondaryView() {
                        return eraserLabel;
                    }


                    // The eraser and previous-color slots use opposite angles, -0.3 and 0.3.
                    @Override
                    public float getAngle() {
                        return -0.3f;
                    }

                    @Override
                    public LightState getSelectedColor() {
                        return LightState.defaultState();
                    }
                };
            }

            if (previousColorSlot == null) {
                previousColorSlot = new StaticSceneSelector() {
                    @Override
                    public View getPrimaryView() {
                        return previousColorView;
                    }

                    @Override
                    public View getSecondaryView() {
                        return previousColorLabel;
                    }



                    @Override
                    public float getAngle() {
                        return 0.3f;
                    }

                    @Override
                    public LightState getSelectedColor() {
                        // Read on each call, so ending a drag here yields the color stored for
                        // this direction at that moment.
                        return AppPreferences.getLastPickedColor(getDirection());
                    }
                };
            }

            return Arrays.asList(eraserSlot, previousColorSlot);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.view_color_wheel;
    }


    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While disabled, the superclass never sees the touch, and false is returned so the event
        // is not consumed.
        return isEnabled() && super.onTouch(v, event);
    }

    public void setColorWheelListener(ColorPickListener colorWheelListener) {
        this.colorWheelListener = colorWheelListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skips repeated calls; disabling hides the preview by making it fully transparent rather
        // than removing it.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        colorPreview.setAlpha(enabled ? 1f : 0f);
    }

    /**
     * Sets the shown color from outside without notifying the listener.
     */
    public void setPickedColor(LightState pickedColor) {
        this.pickedColor = pickedColor;
        this.colorPreview.setPickedColor(pickedColor);
    }

}
