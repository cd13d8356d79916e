/*
 * A vertical wheel-style picker: a RecyclerView whose padding centers one row of fixed height,
 * with snapping, where the row nearest the center becomes the selected item while scrolling.
 * ScrollTracker sums vertical scroll deltas into an offset; while the list moves, that offset
 * divided by row height picks the selected index, calls onItemSelected and gives haptic feedback,
 * and on reaching idle onItemSettled reports the final choice. Setting a selection while idle
 * jumps the list to that row, and row clicks smooth-scroll to it. scrollEnabled gates both touch
 * scrolling and the tracker callbacks.
 */
package eu.welsara.welsara.view._custom.scrollselector;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

import java.util.List;

public abstract class SelectorScrollView<TYPE> extends FrameLayout implements SelectorAdapter.ItemClickListener<TYPE> {

	@BindView(R.id.recyclerView) protected RecyclerView recyclerView;
	protected LayoutManager layoutManager;
	/**
	 * The offset is the running sum of dy and is set directly only by scrollToItem; mapping it to
	 * an index assumes every row is getItemHeight tall.
	 */
	protected ScrollTracker scrollTracker = new ScrollTracker();
	private SelectionListener<TYPE> listener;
	boolean scrollEnabled = true;

	public SelectorScrollView(Context context) {
		super(context);
		setup(context);
	}

	public SelectorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public SelectorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context);
	}

	protected float getScrollOffset() {
		return scrollTracker.getScrollOffset();
	}

	protected void selectItemAtOffset(float scrollOffset) {
		// Rounds to the nearest row: with a height of 100, an offset of 249 gives 2.99, so row 2,
		// and 250 gives 3.0, so row 3; a negative overscroll clamps to 0.
		int newItemIndex = Math.max(0, (int)(scrollOffset / getItemHeight() + 0.5f));
		//make sure we don't go off the edge
		newItemIndex = Math.min(newItemIndex, getAdapter().getItemCount() - 1);

		// With an empty list both indices are -1, so nothing changes.
		int currentItemIdx = getAdapter().indexOfItem(getAdapter().getSelectedItem());
		if(currentItemIdx != newItemIndex) {
			// This runs only while scrolling, so setSelectedItem animates the alpha and does not
			// jump the list.
			setSelectedItem(getAdapter().getItem(newItemIndex));
			TYPE selectedItem = getSelectedItem();
			if(selectedItem != null && listener != null) {
				listener.onItemSelected(selectedItem);
			}
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	/**
	 * Called on every state change, but only the change to idle reports, with the current
	 * selection, which can be null.
	 */
	protected void onScrollIdle(int scrollState) {
		if(scrollState != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
			return;
		}
		listener.onItemSettled(getSelectedItem());
	}

	protected void updateItemState(int position, boolean isSelected, boolean animate) {
		// This is null for rows not laid out now or for position -1; those rows get their state
		// from onBindViewHolder when bound.
		SelectorAdapter.BaseViewHolder holder = (SelectorAdapter.BaseViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
		if(holder != null) {
			holder.updateSelected(isSelected, animate);
		}
	}

	protected void setup(Context context) {
		inflate(context, getLayout(), this);
		ButterKnife.bind(this);
		layoutManager = new LayoutManager(context, getItemHeight());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(scrollTracker);
		recyclerView.setOverScrollMode(OVER_SCROLL_ALWAYS);
		SelectorAdapter<TYPE> adapter = createAdapter();
		adapter.setClickListener(this);
		recyclerView.setAdapter(adapter);

		if(isSnapEnabled()) {
			// The snap helper settles the row nearest the center, which the centering padding
			// lines up with the middle of the view.
			new LinearSnapHelper().attachToRecyclerView(recyclerView);
		}
	}

	@Override public void onItemClick(TYPE item) {
		if(isAutoScrollEnabled()) {
			int position = getAdapter().indexOfItem(item);
			// Uses the slower custom scroller from LayoutManager, and the resulting scroll events
			// select items through the tracker.
			recyclerView.smoothScrollToPosition(position);
		}
	}

	protected void scrollToItem(int item) {
		// The offset must match the row's top so later deltas map to the right index: item 3 with
		// a height of 100 gives 300.
		scrollTracker.setScrollOffset(item * getItemHeight());
		recyclerView.scrollToPosition(item);
	}

	protected boolean isSnapEnabled() {
		return true;
	}

	protected abstract SelectorAdapter<TYPE> createAdapter();
	protected SelectorAdapter<TYPE> getAdapter() {
		return (SelectorAdapter<TYPE>)recyclerView.getAdapter();
	}
	protected boolean isAutoScrollEnabled() { return true; }
	public abstract int getItemHeight();
	protected abstract int getLayout();
	public TYPE getSelectedItem() {
		return getAdapter().getSelectedItem();
	}

	public void setItems(List<TYPE> itemList){
		getAdapter().setItems(itemList);
	}

	public void setListener(SelectionListener<TYPE> listener) {
		this.listener = listener;
	}

	public void setScrollEnabled(boolean isEnabled) {
		scrollEnabled = isEnabled;
	}

	public void setSelectedItem(TYPE item) {
		// The old row is dimmed before the new one is lit; the change is animated only while the
		// list is moving.
		updateItemState(getAdapter().indexOfItem(getAdapter().getSelectedItem()), false, !scrollTracker.isIdle());
		getAdapter().setSelectedItem(item);

		int indexOfNewItem = getAdapter().indexOfItem(getAdapter().getSelectedItem());
		updateItemState(indexOfNewItem, true, !scrollTracker.isIdle());

		// Jumps only when idle so an ongoing drag or smooth scroll is not cut off; an item not in
		// the list (index -1) skips the jump.
		if(scrollTracker.isIdle() && indexOfNewItem >= 0) {
			scrollToItem(indexOfNewItem);
		}
	}

	public interface SelectionListener<TYPE> {
		void onItemSelected(TYPE item);
		void onItemSettled(TYPE item);
	}

	protected class ScrollTracker extends RecyclerView.OnScrollListener {

		int scrollOffset = 0;
		int scrollState = RecyclerView.SCROLL_STATE_IDLE;

		float getScrollOffset() {
			return scrollOffset;
		}

		void setScrollOffset(int newOffset) {
			scrollOffset = newOffset;
		}

		@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			scrollState = newState;
			notifyIdle();
		}

		@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			scrollOffset += dy;
			snapIfNeeded();
		}

		private void snapIfNeeded() {
			// The selection follows the scroll only while the list moves and scrolling is enabled.
			if(scrollEnabled && !isIdle()) {
				selectItemAtOffset(getScrollOffset());
			}
		}

		private void notifyIdle() {
			// With scrolling disabled, idle events are dropped and onItemSettled is not sent.
			if(!scrollEnabled) return;
			onScrollIdle(scrollState);
		}

		boolean isIdle() {
			return scrollState == RecyclerView.SCROLL_STATE_IDLE;
		}
	}

	protected class LayoutManager extends LinearLayoutManager {
		private int itemHeight;

		LayoutManager(Context context, int itemHeight) {
			super(context, LinearLayoutManager.VERTICAL, false);
			this.itemHeight = itemHeight;
		}

		@Override public int getPaddingTop() {
			// Top and bottom padding of half the spare height let the first and last rows reach
			// the center: a view of 500 with rows of 100 gives 200 on each side.
			return (getHeight() - itemHeight) / 2;
		}

		@Override public int getPaddingBottom() {
			return getPaddingTop();
		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
			LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
				@Override
				protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
					// At 400 dpi this is 0.25 ms per pixel, so a 400 px scroll takes about 100 ms.
					return 100f / displayMetrics.densityDpi;
				}
				@Override
				public PointF computeScrollVectorForPosition(int targetPosition) {
					return super.computeScrollVectorForPosition(targetPosition);
				}
			};
			linearSmoothScroller.setTargetPosition(position);
			startSmoothScroll(linearSmoothScroller);
		}

		@Override
		public boolean canScrollVertically() {
			// When scrollEnabled is false, the list refuses vertical scrolling.
			return scrollEnabled;
		}
	}
}
