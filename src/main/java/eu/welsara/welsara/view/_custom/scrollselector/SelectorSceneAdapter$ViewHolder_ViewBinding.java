/*
 * Binds SelectorSceneAdapter.ViewHolder's sceneLabel field to the row view with id sceneLabel, and
 * clears it on unbind. findRequiredViewAsType fails if that view is missing or of another type.
 */
package eu.welsara.welsara.view._custom.scrollselector;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.SceneLabelView;

public class SelectorSceneAdapter$ViewHolder_ViewBinding implements Unbinder {

	private SelectorSceneAdapter.ViewHolder target;

	public SelectorSceneAdapter$ViewHolder_ViewBinding(SelectorSceneAdapter.ViewHolder target, View source) {
		this.target = target;
		target.sceneLabel = Utils.findRequiredViewAsType(source, R.id.sceneLabel, "field 'sceneLabel'", SceneLabelView.class);
	}

	@Override
	public void unbind() {
		SelectorSceneAdapter.ViewHolder target = this.target;
		assert target != null;
		// The target reference is dropped first, so a second unbind finds null.
		this.target = null;

		target.sceneLabel = null;
	}
}
