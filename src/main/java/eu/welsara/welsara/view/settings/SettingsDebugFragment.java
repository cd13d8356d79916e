/*
 * Developer settings screen whose rows show app, lamp, drawing and debug values and let them be
 * changed. Button actions flip or overwrite values in AppPreferences, then call loadItems so the
 * rows show the new values. Numeric values are typed into dialogs and parsed with the
 * default-locale NumberFormat; unparseable text leaves the preference unchanged. The lamp id comes
 * from arguments or saved state and is used for the address row and the forced update.
 */
package eu.welsara.welsara.view.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view.settings.items.SettingsButtonItem;
import eu.welsara.welsara.view.settings.items.SettingsHeaderItem;
import eu.welsara.welsara.view.settings.items.SettingsItem;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment;
import eu.welsara.welsara.view.settings.items.SettingsTextItem;
import eu.welsara.welsara.view.update.UpdateFragment;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SettingsDebugFragment extends SettingsItemFragment {

    private String lampUuid;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            lampUuid = bundle.getString("lampUUID");
        }
    }

    @Override
    public List<SettingsItem> createItems() {
        List<SettingsItem> items = new ArrayList<>();

        items.add(new SettingsHeaderItem("App settings"));
        // The version text is a literal, not read from the installed package: it shows "Version
        // 1.2.0 (133)".
        items.add(new SettingsTextItem("App version", String.format(Locale.getDefault(), "Version %s (%d)", "1.2.0", 133)));
        items.add(new SettingsButtonItem("Add a new lamp", this::addDemoLamp));
        items.add(new SettingsButtonItem("Forget all lamps", this::forgetAllLamps));

        items.add(new SettingsHeaderItem("Lamp settings"));
        items.add(new SettingsTextItem("Lamp address", String.format(Locale.getDefault(), "MAC Address %s", lampUuid)));

        items.add(new SettingsHeaderItem("Paint settings"));
        // %f prints six decimals in the default locale, so a gamma of 2.2 shows as 2.200000.
        items.add(new SettingsButtonItem("Set brightness gamma", String.format(Locale.getDefault(), "%f", AppPreferences.getBrightnessGamma()), this::showGammaDialog));
        items.add(new SettingsButtonItem("Toggle compass", AppPreferences.isCompassEnabled() ? "Enabled" : "Disabled", this::toggleCompass));
        // The threshold is cast to int for display only, so 12.7 shows as 12, while the dialog
        // shows the full value.
        items.add(new SettingsButtonItem("Set compass angle", String.format(Locale.getDefault(), "%d", (int) AppPreferences.getCompassThreshold()), this::showCompassAngleDialog));
        items.add(new SettingsButtonItem("Toggle blur", AppPreferences.isBlurEnabled() ? "Enabled" : "Disabled", this::toggleBlur));
        items.add(new SettingsButtonItem("Set light-paint BLE flush interval", String.format(Locale.getDefault(), "%d", AppPreferences.getFlushInterval()), this::showFlushIntervalDialog));

        items.add(new SettingsHeaderItem("Debug features"));
        items.add(new SettingsButtonItem("Force Update", this::forceUpdate));

        return items;
    }

    public void addDemoLamp() {
        // A random UUID takes the place of a device address, so each tap adds a distinct "Demo
        // Lamp".
        String fakeUUID = UUID.randomUUID().toString();
        MainActivity.from(getContext()).bleController.addLamp(fakeUUID, "Demo Lamp");
    }

    /**
     * Clears every stored preference, not just lamp data, then empties the controller's lamp list
     * and returns to the home screen.
     */
    public void forgetAllLamps() {
        AppPreferences.clearAll();
        MainActivity.from(getContext()).bleController.clearLamps();

        MainActivity.from(getContext()).showHome();
    }

    public void forceUpdate() {
        showFragment(UpdateFragment.newDebugInstance(lampUuid));
    }

    public void showGammaDialog() {
        EditText editText = new EditText(getActivity());
        // Pre-filled with the same locale format that parseNumber reads, so the decimal separator
        // matches the device locale, e.g. "2,200000" in German.
        editText.setText(String.format(Locale.getDefault(), "%f", AppPreferences.getBrightnessGamma()));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        new AlertDialog.Builder(getActivity())
                .setTitle("Brightness gamma")
                .setView(editText)
                .setPositiveButton("OK", (dialog, which) -> applyGamma(editText, dialog, which))
                .create()
                .show();
    }

    public void showCompassAngleDialog() {
        EditText editText = new EditText(getActivity());
        editText.setText(String.format(Locale.getDefault(), "%f", AppPreferences.getCompassThreshold()));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        new AlertDialog.Builder(getActivity())
                .setTitle("Compass angle threshold")
                .setView(editText)
                .setPositiveButton("OK", (dialog, which) -> applyCompassAngle(editText, dialog, which))
                .create()
                .show();
    }

    public void showFlushIntervalDialog() {
        EditText editText = new EditText(getActivity());
        editText.setText(String.format(Locale.getDefault(), "%d", AppPreferences.getFlushInterval()));
        // Accepts whole numbers only, unlike the gamma and angle dialogs, which also allow
        // decimals.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        new AlertDialog.Builder(getActivity())
                .setTitle("Light Paint flush interval")
                .setView(editText)
                .setPositiveButton("OK", (dialog, which) -> applyFlushInterval(editText, dialog, which))
                .create()
                .show();
    }

    /**
     * intValue truncates any fraction. The list reloads even when parsing fails, unlike
     * applyGamma.
     */
    private void applyFlushInterval(EditText editText, DialogInterface dialog, int which) {
        Number number = parseNumber(editText.getText().toString());
        if (number != null) {
            AppPreferences.setFlushInterval(number.intValue());
        }
        loadItems();
    }

    /**
     * Stored as a float, so fractional angles such as 12.5 are kept.
     */
    private void applyCompassAngle(EditText editText, DialogInterface dialogInterface, int i) {
        Number number = parseNumber(editText.getText().toString());
        if (number != null) {
            AppPreferences.setCompassThreshold(number.floatValue());
        }
        loadItems();
    }

    private void applyGamma(EditText editText, DialogInterface dialogInterface, int i) {
        Number number = parseNumber(editText.getText().toString());
        if (number != null) {
            AppPreferences.setBrightnessGamma(number.floatValue());
            // The activityHelper cache is cleared after a gamma change and in toggleBlur, but not
            // for compass or flush interval changes. The reload happens only when parsing
            // succeeds.
            MainActivity.from(getContext()).activityHelper.clearCache();

            loadItems();
        }
    }

    /**
     * NumberFormat.parse reads the longest leading number, so "3x" gives 3, while "" or "x" throw
     * ParseException and give null.
     */
    private Number parseNumber(String text) {
        try {
            return NumberFormat.getInstance().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Flips the stored flag and reloads, so the row's subtitle switches between Enabled and
     * Disabled.
     */
    public void toggleBlur() {
        AppPreferences.setBlurEnabled(!AppPreferences.isBlurEnabled());
        MainActivity.from(getContext()).activityHelper.clearCache();
        loadItems();
    }

    public void toggleCompass() {
        AppPreferences.setCompassEnabled(!AppPreferences.isCompassEnabled());
        loadItems();
    }

    @OnClick
    public void onClose() {
        handleBackPress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the lamp id is saved; every other value shown lives in AppPreferences.
        outState.putString("lampUUID", lampUuid);
    }
}
