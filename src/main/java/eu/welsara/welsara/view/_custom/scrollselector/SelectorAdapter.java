/*
 * A RecyclerView adapter base that holds a list of items and one selected item, and shows
 * selection by the alpha of each row's target view: full for the selected row, a dimmed value for
 * the others. Binding first resets a row to unselected and then applies its real state without
 * animation, and it wires row clicks to an optional listener. Subclasses supply the view holders
 * and name the view to fade.
 */
package eu.welsara.welsara.view._custom.scrollselector;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import eu.welsara.welsara.ApiConfig;

import java.util.Collections;
import java.util.List;

public abstract class SelectorAdapter<T> extends RecyclerView.Adapter<SelectorAdapter.BaseViewHolder> {
	/**
	 * Starts as an immutable empty list so counts and lookups work before setItems; setItems keeps
	 * the caller's list itself, not a copy.
	 */
	private List<T> items = Collections.emptyList();
	/**
	 * Compared by reference (==) when binding, while indexOfItem uses equals, so an equal but
	 * distinct object shows as unselected.
	 */
	private T selectedItem;
	private ItemClickListener clickListener;

	private void onItemClicked(Object item, View view) {
		if (clickListener != null) {
			clickListener.onItemClick(item);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public int indexOfItem(T item) {
		return items.indexOf(item);
	}

	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onBindViewHolder(final SelectorAdapter.BaseViewHolder holder, int position) {
		if (0 <= position && position < items.size()) {
			final T item = items.get(position);
			holder.bind(item);
			holder.updateSelected(item == selectedItem, false);
			holder.itemView.setOnClickListener(view -> onItemClicked(item, view));
		}
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the item; nothing is rebound or notified, so callers update visible holders
	 * themselves, as SelectorScrollView does.
	 */
	public void setSelectedItem(T selectedItem) {
		this.selectedItem = selectedItem;
	}

	public T getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Out-of-range indices, including the -1 that indexOfItem gives for a missing item, return
	 * null.
	 */
	public T getItem(int index) {
		if (0 <= index && index < items.size()) {
			return items.get(index);
		} else {
			return null;
		}
	}

	public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
		protected boolean selected = false;

		public BaseViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		protected abstract View getTargetView();
		float getSelectedAlpha() {
			return 1.0f;
		}

		float getUnselectedAlpha() {
			return ApiConfig.getDimmedAlpha(itemView.getContext());
		}

		public void updateSelected(boolean isSelected, boolean animate) {
			this.selected = isSelected;
			applyAlpha(animate);
		}

		public void bind(T item) {
			this.selected = false; //updated again directly after bind in onBindViewHolder
			applyAlpha(false);
		}

		protected void applyAlpha(boolean animate) {
			// Animated fades take 100 ms toward selected and 250 ms toward dimmed.
			if (animate) {
				getTargetView().animate()
						.alpha(selected ? getSelectedAlpha() : getUnselectedAlpha())
						.setDuration(selected ? 100 : 250)
						.start();
			} else {
				getTargetView().setAlpha(selected ? getSelectedAlpha() : getUnselectedAlpha());
			}
		}
	}

	interface ItemClickListener<T> {
		void onItemClick(T position);
	}
}
