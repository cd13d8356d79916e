/*
 * Draws a round colour swatch in three layers: a white disc, a black disc inset by the border
 * width, and the picked colour over the black. It is redrawn whenever setPickedColor is called.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.color.LightState;

public class ColorPreviewView extends View {

    private float borderWidth;
    Paint paint = new Paint();
    /**
     * Starts at the default light state so the first draw already has a colour.
     */
    private LightState pickedColor = LightState.defaultState();

    public ColorPreviewView(Context context) {
        super(context);
        readBorderWidth(context);
    }

    public ColorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readBorderWidth(context);
    }

    public ColorPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readBorderWidth(context);
    }

    private void readBorderWidth(Context context) {
        Resources r = context.getResources();
        borderWidth = r.getDimensionPixelSize(R.dimen.color_picker_preview_border);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth() / 2 is integer division, so a 101 px view gives 50. With a 100 px width and a
        // 4 px border, the white disc has radius 50 and the inner discs 46, which leaves a 4 px
        // white ring.
        float middleX = getWidth() / 2;
        float middleY = getHeight() / 2;

        paint.setColor(0xffffffff);
        canvas.drawCircle(middleX, middleY, middleX, paint);

        paint.setColor(0xff000000);
        canvas.drawCircle(middleX, middleY, middleX - borderWidth, paint);

        // Drawn over black, so any transparency in this ARGB value comes out darker rather than
        // whiter.
        paint.setColor(pickedColor.color.toArgb(pickedColor.brightness));
        canvas.drawCircle(middleX, middleY, middleX - borderWidth, paint);
    }

    public void setPickedColor(LightState color) {
        this.pickedColor = color;
        postInvalidate();
    }
}
