/*
 * Full-screen picker for one integer setting. The caller creates it through newInstance with the
 * current value and a target fragment, and the target request code chooses which
 * SettingsOptionList is shown. When the view is created the list is built, the stored value is
 * looked up and preselected, and the optional lamp address supplies the lamp name for the
 * integration list. Save hands the selected option's value to the target fragment through
 * OptionSelectedListener under the same request code and then leaves; cancel only leaves.
 */
package eu.welsara.welsara.view.settings.selector;

import android.content.Context;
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
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;

public class SettingsOptionSelectorFragment extends BaseFragment {

    /**
     * The creation arguments and the saved instance state use the same keys, so either bundle is
     * read the same way.
     */
    private static final String KEY_CURRENT_VALUE = "currentValue";
    private static final String KEY_CURRENT_LAMP = "lampUUID";

    @BindView(R.id.selector) protected SettingsOptionSelectorScrollView selector;

    /**
     * @param requestCode code to identity the request on return in onOptionSelected
     */
    public static SettingsOptionSelectorFragment newInstance(int initialOption, Fragment targetFragment,
                                                                    int requestCode) {
        SettingsOptionSelectorFragment fragment = new SettingsOptionSelectorFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_VALUE, initialOption);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(targetFragment, requestCode);

        return fragment;
    }

    /**
     * @param requestCode code to identity the request on return in onOptionSelected
     */
    public static SettingsOptionSelectorFragment newInstance(int initialOption, String lampUUID, Fragment targetFragment,
                                                             int requestCode) {
        SettingsOptionSelectorFragment fragment = new SettingsOptionSelectorFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_VALUE, initialOption);
        bundle.putString(KEY_CURRENT_LAMP, lampUUID);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(targetFragment, requestCode);

        return fragment;
    }

    private String lampUuid;

    /**
     * Returns the name from the lamp's settings, or an empty string when no address was given or
     * no lamp with that address is found.
     */
    private String getLampName(){
        if (lampUuid != null) {
            AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
            if (lamp != null) {
                return ((Settings) lamp.getSettings().getValue()).lampName;
            }
        }

        return "";
    }

    /**
     * Any code outside 1 to 7, or a fragment with no Context, yields an empty list, so the
     * selector has no items.
     */
    private SettingsOptionList createOptionList(int option){
        Context context = getContext();

        if (context != null) {
            // the request code selects which option list is shown
            switch (option) {
                case 1:
                    return SettingsOptionList.createDefaultOptions(context);

                case 2:
                    return SettingsOptionList.createPowerOptions(context);

                case 3:
                    return SettingsOptionList.createClickOptions(context);

                case 4:
                    return SettingsOptionList.createScenePreviewOptions(context);

                case 5:
                    return SettingsOptionList.createProtectionOptions(context);

                case 6:
                    return SettingsOptionList.createWeekdayOptions(context);

                case 7:
                    return SettingsOptionList.createIntegrationOptions(context, getLampName(), AppUtils.getDeviceName(context));
            }
        }
        return new SettingsOptionList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_option_selector, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over the arguments, so a selection changed before a configuration
        // change is restored instead of the initial value.
        Bundle bundle = savedInstanceState;

        if (bundle == null) bundle = getArguments(); // fall back to the arguments set in newInstance

        if (bundle != null){
            lampUuid = bundle.getString(KEY_CURRENT_LAMP);
        }

        // The items must be set before preselecting, because findByValue searches this same list.
        SettingsOptionList options = createOptionList(getTargetRequestCode());

        selector.setItems(options);

        if (bundle != null) {
            int currentValue = bundle.getInt(KEY_CURRENT_VALUE);
            // A value not in the list makes findByValue return null, and that null is passed to
            // the selector. getInt yields 0 if the key is absent.
            selector.setSelectedItem(options.findByValue(currentValue));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current values onto the instance outState
        outState.putInt(KEY_CURRENT_VALUE, selector.getSelectedItem().getValue());
        // The lamp address is saved as well, because once a saved bundle exists onViewCreated
        // reads both keys from it instead of from the arguments.
        outState.putString(KEY_CURRENT_LAMP, lampUuid);
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    @OnClick
    public void onSave() {

        // The value is delivered only when the target fragment implements OptionSelectedListener;
        // otherwise save just leaves, as cancel does.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OptionSelectedListener) {
            OptionSelectedListener listener = (OptionSelectedListener) targetFragment;

            listener.onOptionSelected(getTargetRequestCode(), selector.getSelectedItem().getValue());
        }

        handleBackPress();
    }
}
