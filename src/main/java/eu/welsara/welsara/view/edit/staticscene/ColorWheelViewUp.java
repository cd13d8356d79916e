/*
 * Hue and saturation picker with direction code 1: the angle around the center picks the hue and
 * the clamped distance picks the saturation. The wheel bitmap from createColorWheel is turned by
 * rotationDegrees in init. colorAt adds the same offset in radians, so the image and the mapping
 * share one 30-degree turn.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import eu.welsara.welsara.model.color.HueSaturationColor;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.util.Geometry;
import eu.welsara.welsara.view.MainActivity;

public class ColorWheelViewUp extends ColorWheelView {

    final float rotationDegrees = 30;
    final float rotationOffset = Geometry.toRadians(rotationDegrees);

    public ColorWheelViewUp(Context context) {
        super(context);
    }

    public ColorWheelViewUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorWheelViewUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorWheelViewUp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Bitmap createWheelBitmap(int size) {
        return MainActivity.from(getContext()).activityHelper.createColorWheel(size);
    }

    @Override
    public LightState colorAt(float x, float y) {
        final float delta = rotationOffset;

        final float alpha = (float) Math.atan2(y, x);
        // Adding PI puts the sum in (delta, 2PI+delta], which is always positive, so the float % 1
        // below stays in [0,1). For example, x=1 and y=0 give PI+PI/6, which is a hue of 7/12,
        // about 0.583.
        final float mappedAngle =  alpha + delta + (float)Math.PI;
        // Saturation is the distance clamped to [0,1].
        final float distance = (float) Math.max(0, Math.min(Math.sqrt(x * x + y * y),1));

        return LightState.ofColor(
                new HueSaturationColor((float)(mappedAngle / (2*Math.PI)) % 1, distance)
        );
    }



    @Override
    protected void init(Context context) {
        super.init(context);

        // Turns the drawn wheel by the same angle that colorAt adds, keeping the image and the
        // mapping in step.
        circle.setRotation(rotationDegrees);

    }

    @Override
    protected int getDirection() {
        return 1;
    }
}
