/*
 * PaintView for direction 1: it shows that direction's scene and, as progress grows, moves the
 * tilted scene up by translateY.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import eu.welsara.welsara.view.MainActivity;

public class PaintViewUp extends PaintView {

    public PaintViewUp(Context context) {
        super(context);
    }

    public PaintViewUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintViewUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaintViewUp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Matrix buildSceneMatrix(View view, float progress) {
        Matrix mat = super.buildSceneMatrix(view, progress);
        // At progress 1 this is the full translateY from updateLayout, which centres the tilted
        // scene within the offset.
        mat.postTranslate(0, -progress * translateY);
        return mat;
    }

    @Override
    protected int getDirection() {
        return 1;
    }

    @Override
    public void updateScene() {
        // Direction 1 matches getDirection, so preview and painting refer to the same channel.
        MainActivity.from(getContext()).activityHelper.showSceneWhenReady(lightPaint.lamp.getAddress(), lightPaint.snapshot, 1, scenePreview);
    }
}
