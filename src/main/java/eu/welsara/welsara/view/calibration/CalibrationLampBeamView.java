/*
 * Paints the view's full bounds as one blurred oval, reusing a gradient shader that is rebuilt
 * only when the view size changes.
 */
package eu.welsara.welsara.view.calibration;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import eu.welsara.welsara.R;

/**
 * Draws a blurred oval that fades from white at the bottom to transparent at the top.
 */
public class CalibrationLampBeamView extends View {
    private Shader beamShader;
    private Paint blurPaint = new Paint();

    private RectF beamBounds = new RectF();
    private int lastWidth;
    private int lastHeight;

    public CalibrationLampBeamView(Context context) {
        super(context);
        initPaint();
    }

    public CalibrationLampBeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CalibrationLampBeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // BlurMaskFilter only takes effect on a software layer, so hardware rendering is turned
        // off for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A blur radius of 25 pixels with the NORMAL style softens both sides of the oval's edge.
        blurPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
    }

    private void updateBeamShader() {
        // The gradient's end points depend on the view height, so a size change forces a rebuild;
        // a null shader forces one on the first draw.
        if (beamShader == null || (lastWidth != getWidth()) || (lastHeight != getHeight())) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            // An end colour of 0 is fully transparent; CLAMP keeps the end colours beyond the
            // gradient line.
            beamShader = new LinearGradient(0, getHeight(), 0, 0, getResources().getColor(R.color.white), 0, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBeamShader();
        blurPaint.setShader(beamShader);
        // The oval spans the whole canvas, using the canvas size rather than getWidth and
        // getHeight.
        beamBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawOval(beamBounds, blurPaint);
    }
}
