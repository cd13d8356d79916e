/*
 * Builds the troubleshooting menu for one lamp as a list of label and button rows that the parent
 * settings fragment shows. Each button opens another screen or runs an action. A factory reset
 * asks for confirmation and then calls the lamp's cancelSync, while restoring hidden lamps clears
 * the stored list, and both return to the root by popping all fragments. The lamp id comes from
 * the arguments or the saved state and is passed on to the help request screen.
 */
package eu.welsara.welsara.view.troubleshooting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.WebViewFragment;
import eu.welsara.welsara.view.about.AboutFragment;
import eu.welsara.welsara.view.settings.items.SettingsButtonItem;
import eu.welsara.welsara.view.settings.items.SettingsItem;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment;
import eu.welsara.welsara.view.settings.items.SettingsLabelItem;
import eu.welsara.welsara.view.update.RecoveryFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SettingsTroubleshootingFragment extends SettingsItemFragment {

    private static final String ARG_LAMP_UUID = "lampUUID";
    private String lampUUID;

    /**
     * The explicit Consumer casts fix which subscribe overload the two lambdas bind to. The dialog
     * and the button index are not used.
     */
    private void resetLamp(AbstractLamp lamp, DialogInterface dialog, int which) {
        lamp.cancelSync().subscribe((Consumer<Boolean>) v -> onResetSuccess(v),
                (Consumer<Throwable>) err -> onResetError(err));
    }

    /**
     * The Boolean result is not checked; any success pops the whole fragment stack.
     */
    private void onResetSuccess(Boolean reset) {
        popAllFragments();
    }

    private void onResetError(Throwable err) {
        AppUtils.createErrorDialog(getContext(), R.string.communication_error).show();
        AppUtils.logException(err);
    }

    public static SettingsTroubleshootingFragment newInstance(String lampUUID) {
        SettingsTroubleshootingFragment fragment = new SettingsTroubleshootingFragment();

        Bundle args = new Bundle();
        args.putString(ARG_LAMP_UUID, lampUUID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_troubleshooting, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored bundle is preferred over the arguments. Both use ARG_LAMP_UUID, which
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            lampUUID = savedInstanceState.getString(ARG_LAMP_UUID);
        }
    }

    public void openOnlineSupport() {
        showFragment(WebViewFragment.newInstance(R.string.online_support, R.string.url_onlinesupport));
    }

    public void openRequestHelp() {
        showFragment(RequestHelpFragment.newInstance(lampUUID));
    }

    public void confirmFactoryReset() {
        // The lamp is looked up by its address, and when none matches, no dialog is shown. The
        // negative button has no listener, so it only closes the dialog.
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUUID);
        if (lamp != null) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.factory_reset_title)
                    .setMessage(R.string.factory_reset_message)
                    .setPositiveButton(R.string.factory_reset_button, (d, i) -> resetLamp(lamp, d, i))
                    .setNegativeButton(R.string.factory_reset_cancel, null)
                    .create().show();
        }
    }

    public void restoreHiddenLamps() {
        // Clears every hidden lamp at once, then returns to the root screen.
        AppPreferences.clearHiddenLamps();
        popAllFragments();
    }

    /**
     * Rows appear in the order added. The reset row needs a non-empty lamp id, and the restore row
     * needs at least one hidden lamp. Example: with a lamp id and no hidden lamps, the list is
     * label, online support, request help, factory reset, recovery and about, six rows.
     */
    @Override
    public List<SettingsItem> createItems() {

        List<SettingsItem> items = new ArrayList<>();

        items.add(new SettingsLabelItem(getString(R.string.if_you_experience_problems_with_your_lamp)));
        items.add(new SettingsButtonItem(getString(R.string.online_support),
                () -> openOnlineSupport()));

        items.add(new SettingsButtonItem(getString(R.string.request_help),
                () -> openRequestHelp()));

        if (!lampUUID.isEmpty()) {
            items.add(new SettingsButtonItem(getString(R.string.factory_reset),
                    () -> confirmFactoryReset()));
        }

        if (!AppPreferences.getHiddenLamps().isEmpty()) {
            items.add(new SettingsButtonItem(getString(R.string.settings_restore_hidden_lamps),
                    () -> restoreHiddenLamps()));
        }

        items.add(new SettingsButtonItem(getString(R.string.recovery_title),
                () -> openRecovery()));

        items.add(new SettingsButtonItem(getString(R.string.about),
                () -> openAbout()));

        return items;
    }

    public void openRecovery() {
        showFragment(RecoveryFragment.newInstance());
    }

    public void openAbout() {
        showFragment(AboutFragment.newInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_LAMP_UUID, lampUUID);
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        handleBackPress();
    }
}
