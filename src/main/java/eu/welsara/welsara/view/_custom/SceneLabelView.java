/*
 * Displays a SceneState as a name plus two markers: one for dynamic scenes and one for scenes with
 * a non-zero groupId. Every constructor inflates and binds the layout. When XML attributes are
 * given, the name's text size can be overridden through the SceneLabel styleable.
 */
package eu.welsara.welsara.view._custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.scene.SceneState;

/**
 * Shows a label for a <code>SceneState</code>
 */
public class SceneLabelView extends FrameLayout {

	//region Views

	@BindView(R.id.dynamic)
	public TextView dynamic;
	@BindView(R.id.link)
	public TextView link;
	@BindView(R.id.sceneName)
	public TextView sceneName;

	//endregion

	//region Field Declarations

	private SceneState scene;

	//endregion

	//region View Initialization

	public SceneLabelView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public SceneLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public SceneLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	public SceneLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs, defStyleAttr);
	}

	private void initView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		View inflatedView = View.inflate(context, R.layout.view_scene_label, this);
		ButterKnife.bind(this, inflatedView);

		if (attributeSet != null) {
			TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.SceneLabel, defStyleAttr, 0);
			// Reads index 0 of the SceneLabel attributes. When it is unset, the name keeps its
			// current size, read in pixels.
			float textSize = array.getDimension(0, sceneName.getTextSize());
			// getDimension already returns pixels, so the unit must be PX. A 20sp size at density
			// 2 gives 40 px, which the default SP unit would scale again to 80.
			sceneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			array.recycle();
		}
	}

	//endregion

	//region Getter/Setter

	public SceneState getScene() {
		return scene;
	}

	public void setScene(SceneState scene) {
		this.scene = scene;
		// A null scene clears the field but leaves the name and markers showing the previous
		// scene.
		if (scene != null) {
			this.sceneName.setText(scene.sceneName);
			// Profile 3 marks a dynamic scene
			this.dynamic.setVisibility(scene.profile == 3 ? View.VISIBLE : View.GONE);
			// GONE removes the hidden marker's space from the layout.
			this.link.setVisibility(scene.groupId != 0 ? View.VISIBLE : View.GONE);
		}
	}

	//endregion
}
