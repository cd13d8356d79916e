/*
 * Lets the user rename one lamp, found by a UUID kept in the fragment arguments and in the
 * instance state. onCreate restores the UUID, and onViewCreated looks up the lamp through the
 * activity's bleController and fills the EditTextView. The view's validation callback enables or
 * disables the save button. Saving starts from the save button or from a submit in the text field.
 * It writes the name into the lamp's current Settings, saves them, may push an update, and then,
 * on the main thread, either goes back or shows an error dialog. Cancel only performs the back
 * action.
 */
package eu.welsara.welsara.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.silentpush.SilentPushManager;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.EditTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public class SettingsLampNameFragment extends BaseFragment implements EditTextView.Listener {
    /**
     * Only the UUID is kept, not the lamp object. The lamp is looked up again on each view
     * creation and each save. It stays null when neither bundle carried it.
     */
    private String lampUuid;

    /**
     * Use this instead of the constructor so the UUID travels in the arguments bundle and is still
     * there when the fragment is recreated.
     */
    public static SettingsLampNameFragment newInstance(String lampUuid) {
        SettingsLampNameFragment fragment = new SettingsLampNameFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate and written in onSaveInstanceState.
        args.putString("lampUUID", lampUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.editTextView)
    EditTextView editTextView;

    @BindView(R.id.btn_save)
    Button buttonSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_lamp_name, container, false);
        // Fills editTextView and buttonSave from the inflated layout. onViewCreated and
        // onValidated need these fields.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins, and the arguments are read only when savedInstanceState is null. If both are
        // null, lampUuid stays null and no lamp is found later.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            lampUuid = bundle.getString("lampUUID");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no lamp matches, the editor keeps its defaults: no length cap, no listener and no
        // initial value. Because no listener is set, validation never reaches onValidated.
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // Names are capped at the bytes the lamp stores.
            editTextView.setMaxLength(lamp.getLimits().maxLampNameLength);
            editTextView.setListener(this);
            editTextView.setValue(lamp.getSettings().getValue().lampName);
            editTextView.getFocus();
        }
    }

    @Override
    public void onValidated(boolean valid) {
        // Called by EditTextView with its validation result. Only the save button is gated here,
        // and onSubmitted saves without checking it.
        buttonSave.setEnabled(valid);
    }

    @Override
    public void onSubmitted(String text) {
        saveName(text);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key as newInstance so that onCreate can read the UUID from either bundle.
        outState.putString("lampUUID", lampUuid);
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    @OnClick
    public void onSave() {
        saveName(editTextView.getValue());
    }

    private void saveName(String newName) {
        // The lamp is fetched again by UUID. If it is gone, nothing is saved and the screen stays
        // open.
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // The new name goes into the current settings object, which is then passed whole to
            // saveSettings, so the other fields keep their present values.
            Settings settings = lamp.getSettings().getValue();
            settings.lampName = newName;

            // Runs the save, then the optional sync, then moves to the main thread because both
            // callbacks touch the UI. The subscription is handed to addSubscriptions from
            // BaseFragment.
            addSubscriptions(lamp.saveSettings(settings)
                    .flatMap(saved -> syncIfEnabled(lamp, saved))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSaved, this::onSaveError)
            );
        }
    }

    /**
     * Sync runs only when getLedSpeed() is 1. Both branches end in Single.just(wasSaved), so the original
     * save result is passed on unchanged.
     */
    private static SingleSource<Boolean> syncIfEnabled(AbstractLamp lamp, Boolean wasSaved) {
        // If updateLamp fails, the error skips Single.just and reaches onSaveError, even though
        // the save itself succeeded.
        if (lamp.getLedSpeed() == 1) {
            return SilentPushManager.updateLamp(lamp)
                    .andThen(Single.just(wasSaved));
        } else {
            return Single.just(wasSaved);
        }
    }

    private void onSaved(Boolean result) {
        // The Boolean is ignored, so any successful finish, true or false, closes the screen.
        handleBackPress();
    }

    private void onSaveError(Throwable throwable) {
        // Shows the dialog and logs the exception for a failure in either saveSettings or
        // updateLamp.
        AppUtils.createErrorDialog(getActivity(), R.string.settings_sync_error).show();
        AppUtils.logException(throwable);
    }
}
