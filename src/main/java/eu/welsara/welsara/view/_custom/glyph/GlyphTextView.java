/*
 * A text view whose text is drawn only by AutoSizeTextDrawer, scaled to fill its padded area. All
 * three constructors set up the drawer, and each layout, size or text change invalidates the view
 * so the next draw refits the text.
 */
package eu.welsara.welsara.view._custom.glyph;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GlyphTextView extends AppCompatTextView {
	private AutoSizeTextDrawer textRenderer;

	public GlyphTextView(Context context) {
		super(context);
		initRenderer();
	}

	public GlyphTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer();
	}

	public GlyphTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initRenderer();
	}

	private void initRenderer() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		textRenderer = new AutoSizeTextDrawer(this);
	}

	/**
	 * The drawer fully replaces the superclass text drawing, since super.onDraw is not called
	 * here.
	 */
	@Override protected void onDraw(Canvas canvas) {
		if (textRenderer != null) {
			textRenderer.drawFittedText(this, canvas);
		}
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		invalidate();
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
	}

	@Override protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// A text change alters the measured width, so the scale has to be computed again on the
		// next draw.
		invalidate();
	}
}
