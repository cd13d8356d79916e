/*
 * Scrolling selector of SceneState items that only supplies the generic SelectorScrollView with
 * its layout, the SelectorSceneAdapter for rows, and the row height. Unlike the option selector it
 * shows no description; its fragment pairs it with a separate scene preview.
 */
package eu.welsara.welsara.view.settings.selector;

import android.content.Context;
import android.util.AttributeSet;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view._custom.scrollselector.SelectorAdapter;
import eu.welsara.welsara.view._custom.scrollselector.SelectorSceneAdapter;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView;

public class SettingsSceneSelectorScrollView extends SelectorScrollView<SceneState> {

    public SettingsSceneSelectorScrollView(Context context) {
        super(context);
    }

    public SettingsSceneSelectorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsSceneSelectorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_selector_settings_scene;
    }

    @Override
    protected SelectorAdapter<SceneState> createAdapter() {
        return new SelectorSceneAdapter();
    }

    @Override
    public int getItemHeight() {
        // Height of one scene row, read from a dimension resource and converted to whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.scrollview_scene_height);
    }
}
