/*
 * Fills SceneView's name, preview, border and dynamic-marker fields from the inflated layout.
 * unbind nulls all four and throws if it is called again.
 */
package eu.welsara.welsara.view._custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SceneView_ViewBinding implements Unbinder {

	private SceneView target;

	public SceneView_ViewBinding(SceneView target, View view) {
		this.target = target;
		target.sceneName = Utils.findRequiredViewAsType(view, R.id.sceneName, "field 'sceneName'", TextView.class);
		target.scenePreview = Utils.findRequiredViewAsType(view, R.id.scenePreview, "field 'scenePreview'", ImageView.class);
		// The border and marker are looked up as plain Views, so any view type works for them. The
		// name must be a TextView and the preview an ImageView.
		target.sceneBorder = Utils.findRequiredView(view, R.id.sceneBorder, "field 'sceneBorder'");
		target.dynamic = Utils.findRequiredView(view, R.id.dynamic, "field 'dynamic'");
	}

	@Override
	public void unbind() {
		SceneView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.sceneName = null;
		target.scenePreview = null;
		target.sceneBorder = null;
		target.dynamic = null;
	}
}
