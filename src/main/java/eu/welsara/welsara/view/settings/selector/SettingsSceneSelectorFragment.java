/*
 * Picker for one of a lamp's scenes. newInstance stores the lamp address and the current scene id,
 * onCreate reads them back from saved state or the arguments, and onViewCreated fills the selector
 * with the lamp's scenes and preselects the current one. Each selection change updates the
 * animated scene preview. Save sends the selected scene's id to the target fragment through
 * OptionSelectedListener with the target request code and then leaves; cancel only leaves.
 */
package eu.welsara.welsara.view.settings.selector;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.AnimatedScenePreview;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView;

import java.util.List;

public class SettingsSceneSelectorFragment extends BaseFragment implements SelectorScrollView.SelectionListener<SceneState> {

    private static final String KEY_CURRENT_VALUE = "currentValue";
    private static final String KEY_CURRENT_LAMP = "lampUUID";

    @BindView(R.id.selector) protected SettingsSceneSelectorScrollView selector;
    @BindView(R.id.scenePreview) AnimatedScenePreview scenePreview;

    /**
     * @param targetFragment fragment which receives the fragment value
     * @param targetRequestCode code to identity the request on return, for the fragment
     */
    public static SettingsSceneSelectorFragment newInstance(String lampUuid, int initialSceneValue, Fragment targetFragment, int targetRequestCode) {
        SettingsSceneSelectorFragment fragment = new SettingsSceneSelectorFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_CURRENT_LAMP, lampUuid);
        bundle.putInt(KEY_CURRENT_VALUE, initialSceneValue);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(targetFragment, targetRequestCode);

        return fragment;
    }

    private String lampUuid;
    /**
     * The scene id to preselect; it stays 0 if neither bundle is present.
     */
    private int currentValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_scene_selector, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is read here, before the view exists, so onViewCreated can use both fields
        // directly.
        Bundle bundle = savedInstanceState;

        if (bundle == null) bundle = getArguments(); // fall back to the arguments set in newInstance

        if (bundle != null){
            lampUuid = bundle.getString(KEY_CURRENT_LAMP);
            currentValue = bundle.getInt(KEY_CURRENT_VALUE);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainActivity activity = MainActivity.from(getContext());
        // If no lamp matches the address, the selector and preview stay empty and no selection
        // listener is attached.
        AbstractLamp lamp = activity.bleController.findLampByAddress(lampUuid);

        if (lamp != null){

            // Raw cast: the lamp's scene list is handed to the selector as its item list.
            selector.setItems((List) lamp.getScenes().getValue());
            // Items are set before the selection so the scene found by id is among them. The
            // listener is attached only after this initial selection, and the preview is then set
            // once explicitly.
            selector.setSelectedItem(lamp.findSceneById(currentValue));
            selector.setListener(this);

            scenePreview.setScene(lamp.getAddress(), selector.getSelectedItem());
        }
    }

    @Override
    public void onItemSelected(SceneState item){
        // Refreshes the preview on every selection change, using the stored lamp address.
        scenePreview.setScene(lampUuid, item);
    }

    @Override
    public void onItemSettled(SceneState item)  {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current values onto the instance outState
        outState.putString(KEY_CURRENT_LAMP, lampUuid);
        // The scene id is saved, not the list position, which matches what onCreate reads back
        // into currentValue.
        outState.putInt(KEY_CURRENT_VALUE, selector.getSelectedItem().sceneId);
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    @OnClick
    public void onSave() {
        Fragment targetFragment = getTargetFragment();
        // Only a target implementing OptionSelectedListener receives the scene id; otherwise save
        // acts like cancel.
        if (targetFragment instanceof OptionSelectedListener) {
            OptionSelectedListener listener = (OptionSelectedListener) targetFragment;

            listener.onOptionSelected(getTargetRequestCode(), selector.getSelectedItem().sceneId);
        }

        handleBackPress();
    }
}
