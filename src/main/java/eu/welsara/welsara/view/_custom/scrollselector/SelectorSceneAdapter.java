/*
 * Adapts scene states to rows inflated from the scrollview_scene layout, each showing one state in
 * a SceneLabelView that is also the view faded for selection.
 */
package eu.welsara.welsara.view._custom.scrollselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view._custom.SceneLabelView;

public class SelectorSceneAdapter extends SelectorAdapter<SceneState> {

	@Override
	public SelectorAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scrollview_scene, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Uses the scene id as the stable id; position must lie within the list, because getItem
	 * returns null outside it.
	 */
	@Override public long getItemId(int position) {
		return getItem(position).sceneId;
	}

	public class ViewHolder extends SelectorAdapter<SceneState>.BaseViewHolder {
		@BindView(R.id.sceneLabel) public SceneLabelView sceneLabel;

		ViewHolder(View view) {
			super(view);
		}

		@Override protected View getTargetView() {
			return sceneLabel;
		}

		/**
		 * super.bind dims the row before the label is filled; onBindViewHolder then applies the
		 * real selection state.
		 */
		@Override public void bind(SceneState state) {
			super.bind(state);
			sceneLabel.setScene(state);
		}
	}
}
