/*
 * Color-temperature picker with direction code 0: the wheel image is the activity helper's
 * fallback scene. A position maps to a temperature between 2700 and 4000, with the distance from
 * the center passed as the second value of LightState.create.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.view.MainActivity;

public class ColorWheelViewDown extends ColorWheelView {

    public ColorWheelViewDown(Context context) {
        super(context);
    }

    public ColorWheelViewDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorWheelViewDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorWheelViewDown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Bitmap createWheelBitmap(int size) {
        return MainActivity.from(getContext()).activityHelper.createFallbackScene(size);
    }

    @Override
    public LightState colorAt(float x, float y) {
        // The angle is folded to [0,1] by abs, so points mirrored above and below give the same
        // result. Left (-1,0) gives 0 and 2700, straight up or down gives 0.5 and 3350, and right
        // (1,0) gives 1 and 4000.
        final float mappedAngle = (float) Math.abs(Math.atan2(y, -x) / Math.PI);
        // The radius is clamped to [0,1], so drags past the rim give 1.
        final float distance = (float) Math.max(0, Math.min(Math.sqrt(x * x + y * y),1));

        return LightState.create(
                new ColorTemperature((int) (mappedAngle*1300f + 2700f)),
                distance
        );
    }

    @Override
    protected int getDirection() {
        return 0;
    }
}
