/*
 * Overlay that mirrors a PaintView's scene: attachTo copies the scene view's size and on-screen
 * offset and takes the same tilt matrix, which is then applied as a static child transformation.
 * The subclass supplies only the label text.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.glyph.GlyphTextView;

public abstract class PaintViewHint extends FrameLayout {
    protected Matrix sceneMatrix = new Matrix();

    @BindView(R.id.sceneView) View sceneView;
    @BindView(R.id.hintLabel) GlyphTextView hintLabel;

    public PaintViewHint(Context context) {
        super(context);
        init(context);
    }

    public PaintViewHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaintViewHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PaintViewHint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Reusable buffers for window positions, filled on each buildLayoutParams call.
     */
    int[] sceneLocation = new int[2];
    int[] hintLocation = new int[2];

    /**
     * Places the copy over the given view. For example, a scene at window (40,300) and this view
     * at (0,100) give margins of 40 and 200.
     */
    private LayoutParams buildLayoutParams(View view) {
        LayoutParams params = new LayoutParams(view.getWidth(), view.getHeight());
        view.getLocationInWindow(sceneLocation);
        getLocationInWindow(hintLocation);
        params.leftMargin = sceneLocation[0] - hintLocation[0];
        params.topMargin = sceneLocation[1] - hintLocation[1];
        return params;
    }

    private void init(Context context) {
        inflate(context, R.layout.view_paint_view_hint, this);
        ButterKnife.bind(this);
        setStaticTransformationsEnabled(true);
        // Runs during construction, so getHintLabel overrides must not rely on subclass fields.
        hintLabel.setText(getHintLabel());
    }

    public void attachTo(PaintView paintView) {
        // Skipped when there is no view or it isn't laid out yet, because its size and position
        // would still be zero.
        if (paintView != null && paintView.getWidth() > 0) {
            sceneView.setLayoutParams(buildLayoutParams(paintView.sceneView));
            // The matrix is shared by reference; after PaintView.applyProgress replaces it,
            // attachTo must run again for the overlay to follow.
            sceneMatrix = paintView.sceneMatrix;
        }
    }

    protected abstract int getHintLabel();

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (child == sceneView) {
            t.getMatrix().set(sceneMatrix);
            return true;
        }
        return super.getChildStaticTransformation(child, t);
    }
}
