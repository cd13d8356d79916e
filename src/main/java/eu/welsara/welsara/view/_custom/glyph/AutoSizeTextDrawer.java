/*
 * Draws a view's text on one line, scaled so it fills the view's padded area as far as the tighter
 * of width and height allows, and centered in the view. The constructor sets up the view's own
 * paint once with a bundled font, left alignment and smoothing. Each draw call then resizes that
 * same paint and draws with it, so the paint is state shared between the view and this drawer.
 */
package eu.welsara.welsara.view._custom.glyph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

class AutoSizeTextDrawer {

	AutoSizeTextDrawer(TextView view){
		Typeface tf = TypefaceUtils.load(view.getResources().getAssets(), "fonts/WelsaRa-Regular.otf");
		TextPaint paint = view.getPaint();
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
	}

	void drawFittedText(TextView view, Canvas canvas) {
		int width = view.getWidth();
		int height = view.getHeight();

		int actualWidth = width - view.getPaddingLeft() - view.getPaddingRight();
		int actualHeight = height - view.getPaddingTop() - view.getPaddingBottom();

		if (actualWidth <= 0 || actualHeight <= 0) {
			return;
		}

		TextPaint paint = view.getPaint();
		String text = view.getText().toString();

		// The first pass sizes the text to the padded height only so it can be measured; the
		// ascent, not the full line height, is the vertical measure, so descenders can extend
		// below the box.
		paint.setTextSize(actualHeight);

		//get font width and height
		float width1 = paint.measureText(text);
		float height1 = -paint.ascent();

		if (width1 > 0 && height1 > 0) {
			//calculate how much we need to scale to fill the view
			float scale = Math.min(actualWidth / width1, actualHeight / height1);
			paint.setTextSize(actualHeight * scale);
		}

		//recompute
		float width2 = paint.measureText(text);
		float height2 = -paint.ascent();

		if (width2 > 0 && height2 > 0) {
			//center the text horizontally and its ascent vertically
			paint.setColor(view.getCurrentTextColor());
			float canvasX = (width - width2) / 2;
			// The baseline sits so the ascent band is centered: with a view height of 60 and an
			// ascent of 40, the baseline is 60 - 10 = 50.
			float canvasY = height - (height - height2) / 2;
			canvas.drawText(text, canvasX, canvasY, paint);
		}
	}
}
