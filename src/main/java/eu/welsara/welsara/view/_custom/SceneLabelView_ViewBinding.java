/*
 * Fills SceneLabelView's three TextView fields from the inflated layout. Each lookup throws when
 * the id is missing or the view is not a TextView, so a bound view has all three set.
 */
package eu.welsara.welsara.view._custom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SceneLabelView_ViewBinding implements Unbinder {

	private SceneLabelView target;

	public SceneLabelView_ViewBinding(SceneLabelView target, View view) {
		this.target = target;
		target.sceneName = Utils.findRequiredViewAsType(view, R.id.sceneName, "field 'sceneName'", TextView.class);
		target.dynamic = Utils.findRequiredViewAsType(view, R.id.dynamic, "field 'dynamic'", TextView.class);
		target.link = Utils.findRequiredViewAsType(view, R.id.link, "field 'link'", TextView.class);
	}

	@Override
	public void unbind() {
		SceneLabelView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes a second unbind throw instead of running twice.
		this.target = null;

		target.sceneName = null;
		target.dynamic = null;
		target.link = null;
	}
}
