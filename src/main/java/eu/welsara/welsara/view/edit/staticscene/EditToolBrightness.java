/*
 * Horizontal scrolling scale for choosing a brightness value in log2 units, with one bar for each
 * tenth of a unit. setup turns a Timeline's max and min into positive and negative ranges,
 * rebuilds the items and jumps to the zero item. Each scroll delta is added to scrollOffset, which
 * the adapter converts into the value sent to the listener. A double tap scrolls smoothly back to
 * the zero item.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.util.ChannelConverter;
import eu.welsara.welsara.util.Geometry;

public class EditToolBrightness extends RecyclerView {

  public interface OnBrightnessChangedListener {
    void onValueChanged(float value);
  }

  private BrightnessAdapter adapter;
  private OnBrightnessChangedListener listener;
  /**
   * Both ranges are zero until setup runs, and they stay zero when the timeline's max or min is
   * not positive; with both at zero the list has a single item.
   */
  private float positiveRange = 0;
  private float negativeRange = 0;

  /**
   * Pixels scrolled, summed from each dx; a non-smooth snap resets it to 0.
   */
  float scrollOffset = 0;
  private OnScrollListener scrollListener = new OnScrollListener() {
    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      scrollOffset += dx;
      if (listener != null) {
        // With 40-pixel items, 400 pixels of scroll gives 400 / 40 / 10 = 1.0.
        listener.onValueChanged(adapter.positionToValue(scrollOffset));
      }
    }
  };

  public EditToolBrightness(Context context) {
    super(context);
    setupViews(context);
  }

  public EditToolBrightness(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews(context);
  }

  public EditToolBrightness(Context context,
      AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    setupViews(context);
  }

  private void setupViews(Context context) {
    setLayoutManager(new BrightnessLayoutManager(context));
    adapter = new BrightnessAdapter();
    setAdapter(adapter);
    addOnScrollListener(scrollListener);

    // Watches touches only to detect double taps; scrolling itself is left to the RecyclerView.
    addOnItemTouchListener(new GestureTouchListener(context));
  }

  private void snapToValue(boolean smooth) {
    // Item positiveSteps has positiveSteps items before it and negativeSteps after it, and it is
    // treated as value zero.
    int position = adapter.positiveSteps();
    if (smooth) {
      smoothScrollToPosition(position);
    } else {
      // An instant jump resets scrollOffset so this item reads as zero; the smooth path does not
      // reset it, and onScrolled keeps adding the deltas of the animation.
      scrollToPosition(position);
      scrollOffset = 0;
    }
  }

  public void setListener(OnBrightnessChangedListener changeListener) {
    this.listener = changeListener;
  }

  public void setup(Timeline timeline) {
    float max = timeline.getMax();
    if (max > 0) {
      positiveRange = Geometry.log2(ChannelConverter.floatToByte(max));
    } else {
      positiveRange = 0;
    }

    float min = timeline.getMin();
    if (min > 0) {
      // A min of 0.25 gives log2(4) = 2, which is 20 negative steps.
      negativeRange = Geometry.log2(1f / min);
    } else {
      negativeRange = 0;
    }

    // The item count depends on both ranges, so the list is rebuilt before the jump.
    adapter.notifyDataSetChanged();
    snapToValue(false);
  }

  class BrightnessLayoutManager extends LinearLayoutManager {

    BrightnessLayoutManager(Context context) {
      super(context, HORIZONTAL, false);
    }

    // Side padding that lets the first and last items scroll to the center.
    private int centeredOffset() {
      return (int) ((getWidth() - adapter.itemWidth()) / 2);
    }

    @Override public int getPaddingLeft() {
      return centeredOffset();
    }

    @Override public int getPaddingRight() {
      return centeredOffset();
    }
  }

  class BrightnessAdapter extends Adapter<RecyclerViewHolder> {

    final float step = 10f;

    private float positionToValue(float position) {
      return position / itemWidth() / step;
    }

    private int positiveSteps() {
      return (int) (Math.abs(positiveRange) * step);
    }

    private int negativeSteps() {
      return (int) (Math.abs(negativeRange) * step);
    }

    private int itemWidth() {
      return getResources().getDimensionPixelSize(R.dimen.edit_tool_item_width);
    }

    @Override public int getItemCount() {
      // Steps on each side plus the zero item: ranges of 1.5 and 2 give 15 + 1 + 20 = 36 items.
      return positiveSteps() + 1 + negativeSteps();
    }

    @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
      bindScale(viewHolder, position);
    }

    public void bindScale(RecyclerViewHolder viewHolder, int position) {
      // Bars grow from scale 0.1 at position 0; item 18 of 36 gets 0.1 + 0.9 * 0.5 = 0.55. The
      // fraction divides by the item count, so the last bar stays just under 1.
      float fraction = (float) position / getItemCount();
      viewHolder.innerView.setScaleX(0.1f + 0.9f * fraction);
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int position) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.view_edit_tool_item_line, parent, false);
      return new RecyclerViewHolder(view);
    }
  }

  class RecyclerViewHolder extends ViewHolder {

    @BindView(R.id.innerView) View innerView;

    RecyclerViewHolder(View view) {
      super(view);

      ButterKnife.bind(this, view);
    }
  }

  public class GestureTouchListener implements OnItemTouchListener {

    GestureDetector gestureDetector;

    GestureTouchListener(Context context) {
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onDoubleTapEvent(MotionEvent e) {
          if (e.getAction() == MotionEvent.ACTION_UP) {
            snapToValue(true);
          }
          return super.onDoubleTapEvent(e);
        }
      });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      gestureDetector.onTouchEvent(e);
      // Returning false never claims the gesture, so the detector sees every event while the
      // RecyclerView still scrolls normally.
      return false;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
  }
}
