/*
 * Pre-builds one screen path per segment of a SegmentMap and redraws them all into one square
 * bitmap, filling each with a colour from a Timeline. prepare must run before render. render
 * returns the same bitmap every time, and the next call overwrites it.
 */
package eu.welsara.welsara.render.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import java.util.ArrayList;
import java.util.List;

import eu.welsara.welsara.model.source.Timeline;

public class SegmentRenderer {
    private Bitmap bitmap;
    private Canvas canvas;
    private List<Path> paths;
    private Paint paint;

    public Bitmap render(Timeline timeline) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (!paths.isEmpty()) {
            for (int i = 0; i < paths.size(); i++) {
                // Path i takes the packed colour at position i of the timeline.
                int color = timeline.getPacked(i);
                paint.setColor(color);
                canvas.drawPath(paths.get(i), paint);
            }
        }
        return bitmap;
    }

    public void prepare(SegmentMap segmentMap, int size, int border) {
        paint = new Paint();

        int dimension = size + 2 * border;
        bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Integer division, so size 201 gives 100. With size 200 and border 10, the bitmap is 220
        // wide and unit coordinates are scaled by 100 and centred at 110.
        float max = size / 2;

        Matrix currMatrix = new Matrix();
        currMatrix.preScale(max, max);
        currMatrix.postTranslate(max + border, max + border);

        paths = new ArrayList<>();
        // A path's list position is its segment id, so ids are expected to run from 0 to
        // segmentCount - 1.
        for (int i = 0; i < segmentMap.segmentCount(); ++i) {
            ArcSegment segment = segmentMap.getSegment(i);

            Path path = segment.toPath();
            path.transform(currMatrix);
            paths.add(path);
        }
    }
}
