package eu.welsara.welsara.view.home;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.view.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class HomeTest {

    @Test
    public void homeShowsBothLampsOnceOnline() throws Exception {
        try (App app = new App("Bedroom", "Kitchen").home()) {
            assertTrue(app.shows("Bedroom"));
            assertTrue(app.shows("Kitchen"));
            assertTrue(app.shows("Daylight"));
        }
    }

    @Test
    public void onboardingAsksForBluetoothUntilItIsOn() throws Exception {
        try (App app = new App("Bedroom")) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            app.launch();
            await("bluetooth step", () -> app.shows("Turn on Bluetooth"));

            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            await("lamps", () -> app.shows("Bedroom"));
            assertTrue(!app.shows("Turn on Bluetooth"));
        }
    }

    @Test
    public void demoShowsTheDemoLamps() throws Exception {
        try (App app = new App().launch()) {
            await("onboarding", () -> app.shows("Try the demo"));
            app.tap("Try the demo");
            await("demo scenes", () -> app.shows("Warm Glow"));
        }
    }

    @Test
    public void pickingASceneSelectsItOnTheLamp() throws Exception {
        try (App app = new App("Bedroom").home()) {
            float row = app.activity.getResources().getDimension(eu.welsara.welsara.R.dimen.scrollview_scene_height);
            app.drag("Morning", -2 * row);
            await("scene 3 on the lamp", () -> app.lamps.get(0).selectedSceneId() == 3);
        }
    }

    @Test
    public void backFromAPushedScreenReturnsHome() throws Exception {
        try (App app = new App("Bedroom").home()) {
            app.tap("Bedroom");
            await("settings", () -> app.activity.currentFragment() instanceof SettingsFragment);
            app.activity.onBackPressed();
            Screens.settle(500);
            await("home", () -> app.activity.currentFragment() instanceof HomeFragment && app.shows("Bedroom"));
        }
    }
}
