package eu.welsara.welsara.view._custom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.MainActivity;

/**
 * Shows a scene represented by a <code>SceneState</code>
 */
public abstract class SceneView extends FrameLayout {

	/**
	 * Only a Context constructor exists, so this view can be created only in code, not from XML.
	 */
	public SceneView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Setup all views for the current scene item
	 *
	 * @param context Android context
	 */
	private void initView(Context context) {

		// Inflate layout
		inflateContent(context);

		// Binds against this view's own children, so inflateContent must add its layout to this
		// view. That layout needs sceneName, scenePreview, sceneBorder and dynamic.
		ButterKnife.bind(this);

		setClipChildren(false);
		setClipToPadding(false);
	}

	/**
	 * Forces subclass to inflate its layout.
	 * This is called from <code>initView</code> and allows
	 * subclasses to differentiate between different layouts.
	 *
	 * @param context Android context involved
	 */
	protected abstract void inflateContent(Context context);

	/**
	 * Binds this scene item to a scene, making it
	 * display that scene's name and preview.
	 *
	 * @param lamp  Lamp to load the preview from
	 * @param scene Scene to be previewed
	 */
	public void bind(AbstractLamp lamp, SceneState scene) {
		// A null scene hides the whole item with GONE, so it also takes no space.
		if (scene != null) {
			setVisibility(VISIBLE);
			this.sceneName.setText(scene.sceneName);
			// Profile 3 marks a dynamic scene
			this.dynamic.setVisibility(scene.profile == 3 ? View.VISIBLE : View.INVISIBLE);
			// With a lamp given, the preview is loaded for that lamp
			if (lamp != null) {
				MainActivity activity = MainActivity.from(getContext());
				// With a lamp, the preview is loaded by that lamp's address.
				activity.activityHelper.showScene(lamp.getAddress(), scene, scenePreview);
			} else {
				MainActivity activity = MainActivity.from(getContext());
				activity.activityHelper.showCatalog(scene, scenePreview);
			}
			// The border appears only when both brightnesses are exactly 0. Intensity 0 with
			// colour 0.2 gives 0.2, so the border is hidden.
			float maxBrightness = Math.max(scene.intensity.getMax(), scene.color.getMax());
			sceneBorder.setVisibility(maxBrightness == 0 ? View.VISIBLE : View.GONE);
		} else {
			setVisibility(GONE);
		}
	}

	//region Scene Fields/Views

	@BindView(R.id.sceneName)
	public TextView sceneName;
	@BindView(R.id.scenePreview)
	public ImageView scenePreview;

	@BindView(R.id.sceneBorder)
	public View sceneBorder;
	@BindView(R.id.dynamic)
	public View dynamic;

	//endregion
}
