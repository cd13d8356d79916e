/*
 * Binding for UpDownHintView: it assigns the up and down fields from the source view on
 * construction, clears them on unbind, and then lets the parent binding clear its own fields.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.HintView_ViewBinding;

public class UpDownHintView_ViewBinding extends HintView_ViewBinding {
	private UpDownHintView target;

	public UpDownHintView_ViewBinding(UpDownHintView target, View source) {
		super(target, source);

		this.target = target;

		// Throws if the id is missing from the source or is not a PaintViewHint.
		target.up = Utils.findRequiredViewAsType(source, R.id.up, "field 'up'", PaintViewHint.class);
		target.down = Utils.findRequiredViewAsType(source, R.id.down, "field 'down'", PaintViewHint.class);
	}

	@Override
	public void unbind() {
		UpDownHintView target = this.target;
		// A second unbind throws, because target is nulled on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.up = null;
		target.down = null;

		// The parent unbind runs after this class's fields are cleared.
		super.unbind();
	}
}
