/*
 * Exercises the lamp settings screens under Robolectric: renaming, adding and swiping away an
 * alarm, option selectors, debug tools, hiding and restoring a lamp, factory reset and cloud
 * log-in. Most tests open settings by tapping the lamp's name, drive a screen, then await the
 * change in the simulated lamp's name, settings bytes or scenes, or in the app's stored lamps. The
 * choose helper covers the open, pick, save and return pattern that every option selector shares.
 */
package eu.welsara.welsara.view.settings;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TimePicker;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.model.lamp.demo.DemoLamp;
import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.view.about.AboutFragment;
import eu.welsara.welsara.view.home.HomeFragment;
import eu.welsara.welsara.view.troubleshooting.SettingsTroubleshootingFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class SettingsScreensTest {

    private static void openSettings(App app) {
        app.tap(app.lamps.get(0).lampName());
        await("settings", () -> app.screen() instanceof SettingsFragment);
        Screens.settle(300);
    }

    @Test
    public void newNameReachesTheLampAndAnOverlongOneIsRefused() throws Exception {
        try (App app = new App("Bedroom").home()) {
            openSettings(app);
            Screens.save(app.activity, "settings");
            app.tap("Bedroom");
            await("name screen", () -> app.screen() instanceof SettingsLampNameFragment);
            Screens.save(app.activity, "settings_lamp_name");
            EditText field = app.activity.findViewById(R.id.editText);
            field.setText("A name far too long");
            // The overlong name must disable Save before the valid name replaces it and is saved.
            assertFalse(app.activity.findViewById(R.id.btn_save).isEnabled());
            field.setText("Bedside");
            app.tap("Save");
            await("name on the lamp", () -> "Bedside".equals(app.lamps.get(0).lampName()));
        }
    }

    @Test
    public void alarmAddedWithTimeDaysAndSceneIsOnTheLampAndASwipeRemovesIt() throws Exception {
        try (App app = new App("Bedroom").home()) {
            openSettings(app);
            app.tap("Add new alarm");
            await("alarm screen", () -> app.screen() instanceof SettingsAlarmFragment);
            TimePicker picker = app.find(TimePicker.class);
            picker.setHour(6);
            picker.setMinute(30);
            Screens.save(app.activity, "settings_alarm");
            app.tap("Day of the week");
            await("days", () -> app.shows("Weekdays"));
            app.tap("Weekdays");
            Screens.settle(1000);
            app.tap("Save");
            await("alarm screen", () -> app.screen() instanceof SettingsAlarmFragment);
            app.tap("Default scene");
            await("scenes", () -> app.shows("Daylight"));
            app.tap("Daylight");
            Screens.settle(1000);
            app.tap("Save");
            await("alarm screen", () -> app.screen() instanceof SettingsAlarmFragment);
            app.tap("Save");
            // The lamp's settings bytes are polled until byte 21, inside the first alarm slot,
            // turns nonzero.
            await("alarm on the lamp", () -> app.lamps.get(0).settings()[21] != 0);
            byte[] slot = Arrays.copyOfRange(app.lamps.get(0).settings(), 20, 24);
            // The slot is bytes 20 to 23, and its last two bytes are the hour and minute set on
            // the picker. The (byte) cast is needed because 62 | 0x80 is 190, which is beyond a
            // byte's range and is stored as -66.
            assertArrayEquals(new byte[] {2, (byte) (62 | 0x80), 6, 30}, slot);

            await("settings", () -> app.screen() instanceof SettingsFragment);
            app.swipeLeft("Daylight");
            // Swiping the alarm's row to the left must set byte 21 back to 0 on the lamp.
            await("alarm removed", () -> app.lamps.get(0).settings()[21] == 0);
        }
    }

    @Test
    public void eachOptionSelectorsChoiceIsSavedToTheLamp() throws Exception {
        try (App app = new App("Bedroom").home()) {
            openSettings(app);
            choose(app, "Morning", "Daylight");
            // Each choice is awaited on the lamp's own settings bytes: index 4 here, then 3 and 1
            // below.
            await("default scene", () -> app.lamps.get(0).settings()[4] == 2);
            choose(app, "None", "Smart");
            await("click detection", () -> app.lamps.get(0).settings()[3] == 2);
            choose(app, "When switched on, start with", "Last used scene");
            await("start scene", () -> app.lamps.get(0).settings()[1] == 1);
            choose(app, "Preview on", "Preview off");
            // The preview choice is checked on the app's lamp model right after choose returns,
            // without awaiting the simulated lamp.
            assertEquals(0, app.lamp(0).getLedMode());
        }
    }

    private static void choose(App app, String row, String option) throws Exception {
        // Opens the selector by tapping its row, picks the option, saves, then waits until the
        // settings screen is back, so that calls can be chained.
        app.tap(row);
        await(option, () -> app.shows(option));
        Screens.save(app.activity, "settings_selector");
        app.tap(option);
        Screens.settle(1000);
        app.tap("Save");
        await("settings", () -> app.screen() instanceof SettingsFragment);
        Screens.settle(300);
    }

    @Test
    public void debugToolsAddADemoLampAndForgetAllLamps() throws Exception {
        try (App app = new App("Bedroom").home()) {
            // nothing in the app opens this screen; it is shown as a developer would show it
            app.activity.showFragment(new SettingsDebugFragment());
            Screens.settle(300);
            Screens.save(app.activity, "settings_debug");
            app.tap("Add a new lamp");
            await("demo lamp", () -> app.activity.bleController.storedLamps.getValue().stream()
                    .anyMatch(lamp -> lamp instanceof DemoLamp));
            app.tap("Forget all lamps");
            await("home", () -> app.screen() instanceof HomeFragment);
            assertFalse(app.activity.bleController.storedLamps.getValue().stream()
                    .anyMatch(lamp -> lamp instanceof DemoLamp));
        }
    }

    @Test
    public void hiddenLampIsRemovedAndRestoreBringsItBack() throws Exception {
        try (App app = new App("Bedroom").home()) {
            openSettings(app);
            // Hide lamp is near the end of the settings list, so the list is scrolled there first.
            app.scrollToEnd(R.id.recyclerView);
            app.tap("Hide lamp");
            app.answerDialog(DialogInterface.BUTTON_POSITIVE);
            await("hidden", () -> app.activity.bleController.storedLamps.getValue().isEmpty());

            // With its only lamp hidden, the app falls back to onboarding, where Support leads to
            // the restore action.
            await("onboarding", () -> app.shows("Support"));
            app.tap("Support");
            await("restore", () -> app.shows("Restore hidden lamps"));
            app.tap("Restore hidden lamps");
            // the next scan (here: the app back in front) finds it again
            app.controller.pause().resume();
            await("lamp back", () -> app.lamp(0) != null && app.lamp(0).isOnline());
        }
    }

    @Test
    public void factoryResetRestoresTheLampAndGoesHome() throws Exception {
        try (App app = new App("Bedroom").home()) {
            Settings renamed = app.lamp(0).getSettings().getValue();
            // The name and selected scene are changed first, so the reset's restoring of the name,
            // scene 1 and scenes 1 to 3 can be told apart from no change at all.
            renamed.lampName = "Desk";
            Host.result(app.lamp(0).saveSettings(renamed));
            Host.result(app.lamp(0).selectScene(3));
            openSettings(app);
            app.scrollToEnd(R.id.recyclerView);
            app.tap("Troubleshooting");
            await("troubleshooting", () -> app.screen() instanceof SettingsTroubleshootingFragment);
            Screens.save(app.activity, "troubleshooting");
            app.tap("About");
            await("about", () -> app.screen() instanceof AboutFragment);
            Screens.save(app.activity, "about");
            app.tap("Privacy policy");
            await("web page", () -> app.screen() instanceof eu.welsara.welsara.view._custom.WebViewFragment);
            Screens.save(app.activity, "web_page");
            // Two backs leave the web page and then About, returning to troubleshooting.
            app.activity.onBackPressed();
            app.activity.onBackPressed();
            await("troubleshooting", () -> app.screen() instanceof SettingsTroubleshootingFragment);

            app.tap("Factory reset");
            app.answerDialog(DialogInterface.BUTTON_POSITIVE);
            await("home", () -> app.screen() instanceof HomeFragment);
            assertEquals("Bedroom", app.lamps.get(0).lampName());
            assertEquals("Bedroom", app.lamp(0).getSettings().getValue().lampName);
            assertEquals(1, (int) app.lamp(0).getSelectedSceneId().getValue());
            assertEquals(Arrays.asList(1, 2, 3), app.lamps.get(0).sceneIds());
            await("reset name shown", () -> app.shows("Bedroom"));
        }
    }

    @Test
    public void integrationLogInRegistersWithTheCloud() throws Exception {
        try (App app = new App("Bedroom")) {
            // The account and its token are set up before home() so the log-in below finds them in
            // the AccountManager.
            Account account = new Account("Welsara", "lr-auth");
            shadowOf(AccountManager.get(app.application)).addAccount(account);
            AccountManager.get(app.application).setAuthToken(account, "Full access", "token-1");
            app.home();
            openSettings(app);
            app.tap("Log in");
            await("bridge", () -> !app.server.bridges.isEmpty());
            // The cloud fake must list the lamp under its address, with the lamp's current name.
            await("lamp in the cloud", () -> app.server.bridges.values().iterator().next()
                    .getAsJsonObject("lamps").has(app.lamps.get(0).address()));
            assertEquals("Bedroom", app.server.bridges.values().iterator().next()
                    .getAsJsonObject("lamps").getAsJsonObject(app.lamps.get(0).address()).get("name").getAsString());
            assertTrue(app.lamp(0).getLedSpeed() == 1);
        }
    }
}
