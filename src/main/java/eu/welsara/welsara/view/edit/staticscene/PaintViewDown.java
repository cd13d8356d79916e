/*
 * PaintView for direction 0: it shows that direction's scene and, as progress grows, moves the
 * tilted scene up by the view height less offsetY plus translateY.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import eu.welsara.welsara.view.MainActivity;

public class PaintViewDown extends PaintView {

    public PaintViewDown(Context context) {
        super(context);
    }

    public PaintViewDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintViewDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaintViewDown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Matrix buildSceneMatrix(View view, float progress) {
        Matrix mat = super.buildSceneMatrix(view, progress);
        // The upward shift grows linearly with progress and is zero at progress 0.
        mat.postTranslate(0, -progress * (sceneView.getHeight() - offsetY + translateY));
        return mat;
    }

    @Override
    protected int getDirection() {
        return 0;
    }

    @Override
    public void updateScene() {
        // Direction 0 matches getDirection, so preview and painting refer to the same channel.
        MainActivity.from(getContext()).activityHelper.showSceneWhenReady(lightPaint.lamp.getAddress(), lightPaint.snapshot, 0, scenePreview);
    }
}
