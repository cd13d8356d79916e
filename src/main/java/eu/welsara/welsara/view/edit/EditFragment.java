/*
 * Edits one lamp scene through a draft StateCache held in pending. newInstance chooses the static
 * or dynamic subclass. onCreate restores the lamp UUID, scene id and new-scene flag, then builds
 * the draft from either the catalog scene or the lamp's own scene. Renaming runs through
 * EditSceneNameView: onSceneName starts the edit, and the view calls back onSubmitted, which
 * writes the name into the draft, or onRenameCancelled. Save applies the snapshot and pops all
 * fragments on success. Cancel or back applies the state and leaves on success. A failed result in
 * either case shows a toast. onResume extends the lamp's connect timeout and shows the rename hint
 * once.
 */
package eu.welsara.welsara.view.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.model.cache.StateCache;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.BlurLayout;
import eu.welsara.welsara.view._custom.ButtonHighlight;
import eu.welsara.welsara.view.edit.dynamicscene.EditDynamicFragment;
import eu.welsara.welsara.view.edit.staticscene.EditStaticFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class EditFragment extends BaseFragment implements EditSceneNameView.NameEditListener {

    @BindView(R.id.btn_cancel)
    Button buttonCancel;
    @BindView(R.id.editSceneName)
    EditSceneNameView editSceneName;
    @BindView(R.id.sceneName)
    TextView sceneName;
    @BindView(R.id.hint_editstring)
    ButtonHighlight hintEditString;
    @BindView(R.id.blurEditSceneName)
    BlurLayout blurEditSceneName;
    protected String lampUuid;
    protected int sceneId;
    protected boolean isNewScene;

    /**
     * This stays null when no lamp matches lampUuid; onSave then does nothing and back leaves at
     * once.
     */
    public StateCache pending;

    /**
     * The static branch hands creation entirely to EditStaticFragment.newInstance; only the
     * dynamic branch gets its arguments here.
     */
    public static EditFragment newInstance(String lampUUID, SceneState scene, boolean isNew) {
        // Profile 2 scenes go to EditStaticFragment; every other profile to the dynamic editor.
        if (scene.profile == 2) {
            return EditStaticFragment.newInstance(lampUUID, scene, isNew);
        } else {
            EditFragment fragment = new EditDynamicFragment();
            fragment.setArguments(createArguments(lampUUID, scene, isNew));
            return fragment;
        }
    }

    /**
     * Takes no arguments, so it fits as the completion callback for prepareDevice, whose success
     * needs no handling.
     */
    private static void ignoreResult() {
    }

    /**
     * These keys must match the ones read back in onCreate and written in onSaveInstanceState.
     */
    protected static Bundle createArguments(String lampUUID, SceneState scene, boolean isNew) {
        // pass arguments to edit fragment
        Bundle args = new Bundle();
        args.putString("lampUUID", lampUUID);
        args.putInt("sceneID", scene.sceneId);
        args.putBoolean("isNewScene", isNew);
        return args;
    }

    /**
     * success is the Boolean emitted by applySnapshot; true leaves the whole fragment stack, false
     * keeps the editor open with an error toast.
     */
    private void onSaveFinished(Boolean success) {
        if (success) {
            super.popAllFragments();
        } else {
            AppUtils.showToast(getActivity(), R.string.save_scene_error);
        }
    }

    /**
     * success is the Boolean emitted by applyState; only true leaves the editor.
     */
    private void onCancelFinished(Boolean success) {
        if (success) {
            super.handleBackPress();
        } else {
            AppUtils.showToast(getActivity(), R.string.save_scene_error);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (bundle != null) {
            // retrieve passed fields
            lampUuid = bundle.getString("lampUUID");
            // A missing key reads as 0 and false, the Bundle defaults.
            sceneId = bundle.getInt("sceneID");
            isNewScene = bundle.getBoolean("isNewScene");
        }

        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // New scenes start from the catalog scene for the lamp type. Existing ones start from
            // the lamp's own scene with the same id.
            pending = lamp.createController(isNewScene ? MainActivity.from(getContext()).bleController.findScene(lamp.getDescriptor().getName(), sceneId) : lamp.findSceneById(sceneId), isNewScene);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // New scenes, reached from the catalog, get a back arrow; existing scenes get a cross.
        buttonCancel.setText(isNewScene ? R.string.glyph_backArrow : R.string.glyph_cross);
        // Scene names are limited to 15 characters.
        editSceneName.setMaxLength(15);
        editSceneName.setListener(this);
        // The name view needs this label before beginEdit, to size and position its animation from
        // it.
        editSceneName.setTextView(sceneName);
        refreshSceneName();
    }

    @Override
    public void onValidated(boolean isValid) {

    }

    @Override
    public void onSubmitted(String value) {
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // The event records the scene's index in the lamp's scene list.
            Analytics.logEvent("SceneRenamed", new Analytics.EventParam("action", "save"), new Analytics.EventParam("listIndex", lamp.getScenes().getValue().indexOfId(sceneId)));
        }

        blurEditSceneName.hideOverlay();
        if (pending != null) {
            // Only the draft changes here; nothing reaches the lamp until onSave or
            // handleBackPress applies it.
            pending.snapshot.sceneName = value;
            refreshSceneName();
        }
    }

    @Override
    public boolean handleBackPress() {
        if (pending != null) {

            AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
            if (lamp != null) {
                Analytics.logEvent("EditScene", new Analytics.EventParam("listIndex", lamp.getScenes().getValue().indexOfId(pending.snapshot.sceneId)), new Analytics.EventParam("action", "cancel"));
            }

            // The draft's state is applied even on cancel; leaving waits for the result in
            // onCancelFinished, and errors are only logged.
            addSubscriptions(pending.applyState().subscribeOn(AndroidSchedulers.mainThread()).subscribe(result -> onCancelFinished(result), AppUtils::logException));
        }
        // With a draft, back is consumed here and leaving happens in onCancelFinished once the
        // state has been applied; without one, the screen is left at once.
        return pending != null || super.handleBackPress();
    }

    public void refreshSceneName() {
        if (pending != null) {
            // The label is updated only when a draft exists; otherwise it keeps the text from the
            // layout.
            sceneName.setText(pending.snapshot.sceneName);
        }
    }

    public void startEditingName() {
        editSceneName.beginEdit(sceneName);
        blurEditSceneName.showOverlay();
    }

    @Override
    public void onRenameCancelled() {
        Analytics.logEvent("SceneRenamed", new Analytics.EventParam("action", "cancel"));
        blurEditSceneName.hideOverlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The draft name is re-read each time the fragment becomes visible again.
        if (!hidden) {
            refreshSceneName();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lampUUID", lampUuid);
        outState.putInt("sceneID", sceneId);
        outState.putBoolean("isNewScene", isNewScene);
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    @OnClick
    public void onSave() {
        if (pending != null) {

            AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
            if (lamp != null) {
                // The action is "new" when the draft has applyRemotely set, and "save" otherwise.
                Analytics.logEvent("EditScene", new Analytics.EventParam("listIndex", lamp.getScenes().getValue().indexOfId(pending.snapshot.sceneId)), new Analytics.EventParam("action", (pending.applyRemotely) ? "new" : "save"));
            }

            addSubscriptions(pending.applySnapshot().subscribeOn(AndroidSchedulers.mainThread()).subscribe(result -> onSaveFinished(result), AppUtils::logException));
        }
    }

    @OnClick
    public void onSceneName() {
        // Marking the hint as shown stops onResume from showing it again.
        AppPreferences.markSettingsHintShown("HintEditString");
        hintEditString.hide();
        startEditingName();
    }

    @Override
    public void onResume() {
        super.onResume();

        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        // Example: a lamp with timeout 60 gets prepareDevice(180); a lamp already at 180 or more
        // is left as it is.
        if (lamp != null && lamp.getConnectTimeout() < 180) {
            addSubscriptions(lamp.prepareDevice(180).subscribe(EditFragment::ignoreResult, AppUtils::logException));
        }

        if (!AppPreferences.hasSeenSettingsHint("HintEditString")) {
            hintEditString.setButton(sceneName);
            hintEditString.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The hint is hidden when pausing, and onResume shows it again only while it is still
        // marked unseen.
        hintEditString.hide();
    }
}
