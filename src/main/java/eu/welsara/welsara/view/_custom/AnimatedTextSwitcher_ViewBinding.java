/*
 * Connects an AnimatedTextSwitcher to its inflated layout. The constructor fills the viewSwitcher
 * field from the given view, and unbind releases it.
 */
package eu.welsara.welsara.view._custom;

import android.view.View;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class AnimatedTextSwitcher_ViewBinding implements Unbinder {

	private AnimatedTextSwitcher target;

	public AnimatedTextSwitcher_ViewBinding(AnimatedTextSwitcher target, View view) {
		this.target = target;
		// Throws when the layout has no ViewSwitcher with this id, so binding never leaves the
		// field null.
		target.viewSwitcher = Utils.findRequiredViewAsType(view, R.id.viewSwitcher, "field 'viewSwitcher'", ViewSwitcher.class);
	}

	@Override
	public void unbind() {
		AnimatedTextSwitcher target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.viewSwitcher = null;
	}
}
