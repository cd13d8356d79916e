/*
 * Draws a tapered band from the view's center toward a point given as an offset from that center,
 * ending in a round cap. The band is filled with white that runs from transparent at the center to
 * opaque at the end. updateTrace stores the geometry and builds the gradient shader, onDraw builds
 * the path from that state, and setTraceToPoint moves the end while keeping the last end width.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.Geometry;

public class TraceView extends View {
	private LinearGradient gradientShader;
	private Paint           paint      = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path       = new Path();

	private final PointF centerPoint = new PointF(0, 0);
	private PointF endPoint   = new PointF(0, 0);
	private float startWidth = 1f;
	private float endWidth   = 1f;

	public TraceView(Context context) {
		super(context);
		loadDimensions(context);
	}

	public TraceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDimensions(context);
	}

	public TraceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadDimensions(context);
	}

	private void loadDimensions(Context context) {
		// Pixel sizes are the full band widths at the center and at the end.
		this.startWidth = context.getResources().getDimensionPixelSize(R.dimen.color_picker_trace_start);
		this.endWidth = context.getResources().getDimensionPixelSize(R.dimen.color_picker_trace_end);
	}

	public void updateTrace(PointF end, float endWidth) {
		// Recomputed on each update so that size changes are picked up; integer division, so a
		// width of 301 gives a center x of 150.
		this.centerPoint.set(getWidth() / 2, getHeight() / 2);
		this.endPoint.set(this.centerPoint.x + end.x, this.centerPoint.y + end.y);
		this.endWidth = endWidth;
		// Transparent white at the center to opaque white at the end, clamped beyond both points.
		this.gradientShader = new LinearGradient(this.centerPoint.x, this.centerPoint.y, this.endPoint.x, this.endPoint.y, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		PointF direction = Geometry.normalize(Geometry.subtract(endPoint, centerPoint));

		// Halved because the band extends this far on each side of the center line.
		float startWidth = this.startWidth * 0.5f;
		float endWidth   = this.endWidth * 0.5f;

		// Tapered band from the center to the end point, offset perpendicular to the direction
		paint.setShader(gradientShader);
		path.reset();
		// (direction.y, -direction.x) is perpendicular to the direction; for direction (1, 0) and
		// a half width of 4, the corners are (cx, cy-4) and (cx, cy+4).
		path.moveTo(centerPoint.x + direction.y * startWidth, centerPoint.y - direction.x * startWidth);
		path.lineTo(centerPoint.x - direction.y * startWidth, centerPoint.y + direction.x * startWidth);
		path.lineTo(endPoint.x   - direction.y * endWidth, endPoint.y   + direction.x * endWidth);
		path.lineTo(endPoint.x   + direction.y * endWidth, endPoint.y   - direction.x * endWidth);
		path.lineTo(centerPoint.x + direction.y * startWidth, centerPoint.y - direction.x * startWidth);
		canvas.drawPath(path, paint);

		// The radius is the half width, so the cap's diameter matches the band's end width.
		canvas.drawCircle(endPoint.x, endPoint.y, endWidth, paint);
	}

	/**
	 * Reuses the last end width, so only the end point changes.
	 */
	public void setTraceToPoint(PointF dst) {
		updateTrace(dst, endWidth);
	}
}
