package eu.welsara.welsara.view._custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.MainActivity;

/**
 * Switcher with two full-size image views. Each new scene is loaded into the hidden view, which
 * then fades in over the shown one.
 */
public class AnimatedScenePreview extends ViewSwitcher {

	private SceneState scene;
	private String sceneId;

	public AnimatedScenePreview(Context context) {
		super(context);
		initViews(context);
	}

	public AnimatedScenePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	//region View Initialization

	private void initViews(Context context) {
		setClipChildren(false);
		// -1 is MATCH_PARENT for both width and height.
		addView(new ImageView(context), new FrameLayout.LayoutParams(-1, -1));
		addView(new ImageView(context), new FrameLayout.LayoutParams(-1, -1));
		setInAnimation(getContext(), R.anim.fade_in);
		setOutAnimation(getContext(), R.anim.fade_out);
	}

	//endregion

	//region Scene Preview

	private void loadPreview(String sceneId, SceneState scene, ImageView scenePreview) {
		if (scene != null) {
			MainActivity.from(getContext()).activityHelper.showScene(sceneId, scene, scene.dominantChannel(), scenePreview);
		} else {
			// A null scene clears the hidden view, so switching to null fades to an empty image.
			scenePreview.setImageDrawable(null);
		}
	}

	/**
	 * Sets the scene preview to be shown
	 *
	 * @param sceneId ID to be associated with the scene to display (<code>String</code>)
	 * @param scene   The <code>SceneState</code> to display
	 */
	public void setScene(String sceneId, SceneState scene) {
		// Reloads only when the ID differs or a different SceneState instance is passed; the same
		// instance with an equal ID is ignored. sceneId must not be null.
		if (!sceneId.equals(this.sceneId) || scene != this.scene) {
			this.sceneId = sceneId;
			this.scene = scene;
			// Fill the hidden view before showNext so it fades in already showing the new preview.
			loadPreview(sceneId, scene, (ImageView) getNextView());
			showNext();
		}
	}

	//endregion
}
