/*
 * Binds SelectorScrollView's recyclerView field to the required RecyclerView with id recyclerView
 * in its inflated layout, and nulls it on unbind. Every subclass layout must contain that view.
 */
package eu.welsara.welsara.view._custom.scrollselector;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SelectorScrollView_ViewBinding implements Unbinder {

	private SelectorScrollView target;

	public SelectorScrollView_ViewBinding(SelectorScrollView target, View source) {
		this.target = target;
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		SelectorScrollView target = this.target;
		assert target != null;
		// The target is dropped first so the binding holds no reference after unbinding.
		this.target = null;

		target.recyclerView = null;
	}
}
