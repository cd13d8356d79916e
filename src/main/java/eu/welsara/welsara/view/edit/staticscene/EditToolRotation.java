/*
 * Horizontal dial for choosing a rotation: a very long list of bars, with a double-line main bar
 * every 30 items, that starts scrolled to its middle. Each scroll delta is added to scrollOffset,
 * and the listener receives only the position within the current 30-item step, which wraps back to
 * 0 at each main bar. A double tap scrolls smoothly to the nearest main bar.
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

public class EditToolRotation extends RecyclerView {

  public interface OnRotationChangedListener {
    void onValueChanged(float value);
  }

  private RotationAdapter adapter;
  private OnRotationChangedListener listener;

  /**
   * Pixel offset that centerOnDefault sets to the middle item, then changed by each scroll delta;
   * a non-smooth snap resets it to 0.
   */
  double scrollOffset = 0;
  private OnScrollListener scrollListener = new OnScrollListener() {
    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      scrollOffset += dx;
      if (listener != null) {
        listener.onValueChanged(adapter.fractionalPart(scrollOffset));
      }
    }
  };

  public EditToolRotation(Context context) {
    super(context);
    setupViews(context);
  }

  public EditToolRotation(Context context,
      AttributeSet attrs) {
    super(context, attrs);
    setupViews(context);
  }

  public EditToolRotation(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    setupViews(context);
  }

  private void setupViews(Context context) {
    setLayoutManager(new RotationLayoutManager(context));
    adapter = new RotationAdapter();
    setAdapter(adapter);
    // Must follow setAdapter, because centerOnDefault reads the adapter's sizes.
    centerOnDefault();
    addOnScrollListener(scrollListener);
    addOnItemTouchListener(new GestureTouchListener(context));
  }

  private void snapToValue(boolean smooth) {
    // Rounds to the nearest multiple of 30 items. With 20-pixel items, an offset of 21,475,000
    // pixels is item 1,073,750, or step 35,791.67, which rounds to 35,792 and gives position
    // 1,073,760.
    int position = adapter.snapPosition(scrollOffset);
    if (smooth) {
      smoothScrollToPosition(position);
    } else {
      scrollToPosition(position);
      scrollOffset = 0;
    }
  }

  public void setListener(OnRotationChangedListener changeListener) {
    this.listener = changeListener;
  }

  public void centerOnDefault() {
    int itemCount = adapter.itemCount();
    // The middle position, 1,073,730, is a multiple of 30, so the dial starts on a main bar.
    scrollToPosition(itemCount);
    scrollOffset = itemCount * adapter.itemWidth();
  }

  class RotationLayoutManager extends LinearLayoutManager {

    RotationLayoutManager(Context context) {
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

  class RotationAdapter extends Adapter<RecyclerViewHolder> {

    final int stepSize = 30;
    final int offsetB = 71582;
    final int mainType = 0;
    final int subType = 1;

    private int snapPosition(double scroll) {
      return (int) (Math.round((scroll / itemWidth()) / stepSize) * stepSize);
    }

    // Position within the current step, always in [0, 1).
    private float fractionalPart(double scroll) {
      double x = (scroll / itemWidth()) / stepSize;
      int intVal = (int) x;
      float y = (float) (x - intVal);
      // Casting truncates toward zero, so a negative x leaves y negative: x = -0.25 gives y =
      // -0.25, which is shifted to 0.75.
      if (y < 0) {
        y += 1;
      }
      return y;
    }

    // Middle of the list, so the wheel can be scrolled far in both directions.
    private int itemCount() {
      return offsetB * stepSize / 2;
    }

    private int itemWidth() {
      return getResources().getDimensionPixelSize(R.dimen.edit_tool_item_width);
    }

    @Override public int getItemCount() {
      // 71582 * 30 = 2,147,460 items.
      return offsetB * stepSize;
    }

    @Override public int getItemViewType(int position) {
      // Every 30th position, starting at 0, is a main bar.
      if (position % stepSize == 0) {
        return mainType;
      } else {
        return subType;
      }
    }

    @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
      bindScale(viewHolder, position);
    }

    public void bindScale(RecyclerViewHolder viewHolder, int position) {
      // Main bars keep the scale from their layout; holders are recycled per view type, so a main
      // bar never picks up a sub bar's scale.
      if (getItemViewType(position) == subType) {
        float input = position / (float) stepSize;
        // Sub bars are largest halfway between main bars: position 15 gives fraction 1 and scale
        // 1.0, while position 1 gives fraction about 0.07 and scale about 0.16.
        float fraction = 1 - Math.abs(input - ((int) input) - 0.5f) * 2;
        viewHolder.innerView.setScaleX(0.1f + 0.9f * fraction);
      }
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int position) {
      LayoutInflater inflater;
      int layout;
      // The argument is the view type passed by onCreateViewHolder; getItemViewType maps 0 to main
      // and 1 to sub, so the layout matches the type.
      if (getItemViewType(position) == mainType) {
        inflater = LayoutInflater.from(parent.getContext());
        layout = R.layout.view_edit_tool_item_doubleline;
      } else {
        inflater = LayoutInflater.from(parent.getContext());
        layout = R.layout.view_edit_tool_item_line;
      }
      View view = inflater.inflate(layout, parent, false);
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
          // Only the second tap's release triggers the snap, so it runs once per double tap.
          if (e.getAction() == MotionEvent.ACTION_UP) {
            snapToValue(true);
          }
          return super.onDoubleTapEvent(e);
        }
      });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      // Every event reaches the detector, and returning false leaves scrolling to the
      // RecyclerView.
      gestureDetector.onTouchEvent(e);
      return false;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
  }
}
