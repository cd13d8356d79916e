/*
 * Checks the home screen's behaviour under Robolectric: lamps and scenes showing once online, the
 * Bluetooth and demo onboarding paths, picking a scene by dragging the list, and returning home
 * with back. Each test builds an App around simulated lamps, waits on what the screen shows or
 * what a SimulatedLamp reports, and closes the App through try-with-resources.
 */
package eu.welsara.welsara.view.home;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import eu.welsara.welsara.R;
import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.view._custom.SceneLabelView;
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
            // Bluetooth is turned off before launch so onboarding stops at its Bluetooth step;
            // turning it on later, with no tap, must be enough to reach the lamps.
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
    public void pickingASceneSelectsItOnTheLampAndTheListRestsOnIt() throws Exception {
        try (App app = new App("Bedroom")) {
            // The two scenes are added before home() so they are on the lamp from the start, as
            // ids 4 and 5.
            app.lamps.get(0).addScene(4, "Reading", 0.5f).addScene(5, "Candle", 0.1f);
            app.home();
            float row = app.activity.getResources().getDimension(R.dimen.scrollview_scene_height);
            RecyclerView list = app.activity.findViewById(R.id.recyclerView);
            // From Morning at the top, four rows up lands on the fifth scene, Candle with id 5.
            app.drag("Morning", -4 * row);
            await("last scene on the lamp", () -> app.lamps.get(0).selectedSceneId() == 5);
            assertEquals("Candle", Screens.centredScene(list));
            // idle, only the label shows
            float alpha = 1;
            // Multiplies the alpha of the list and each parent up to, but not including,
            // sceneScrollView; a zero product means at least one of them is fully transparent.
            for (View view = list; view != app.activity.findViewById(R.id.sceneScrollView); view = (View) view.getParent()) {
                alpha *= view.getAlpha();
            }
            assertEquals(0f, alpha, 0f);
            int labels = floatingLabels(app);

            // a re-sync hands the list new scenes; the old ones' floating labels leave with them
            Host.result(app.lamp(0).refresh());
            // Dragging down one row moves from Candle back to its neighbour Reading, id 4.
            app.drag(list, row);
            await("its neighbour on the lamp", () -> app.lamps.get(0).selectedSceneId() == 4);
            assertEquals("Reading", Screens.centredScene(list));
            // An unchanged count shows that the labels of the scenes the refresh replaced were
            // removed rather than left behind.
            assertEquals(labels, floatingLabels(app));
        }
    }

    private static int floatingLabels(App app) {
        ViewGroup scenes = app.activity.findViewById(R.id.sceneScrollView);
        int count = 0;
        // Counts only direct children of the scene scroll view.
        for (int i = 0; i < scenes.getChildCount(); i++) if (scenes.getChildAt(i) instanceof SceneLabelView) count++;
        return count;
    }

    @Test
    public void backFromAPushedScreenReturnsHome() throws Exception {
        try (App app = new App("Bedroom").home()) {
            // Tapping the lamp's name is what opens its settings.
            app.tap("Bedroom");
            await("settings", () -> app.activity.currentFragment() instanceof SettingsFragment);
            app.activity.onBackPressed();
            Screens.settle(500);
            await("home", () -> app.activity.currentFragment() instanceof HomeFragment && app.shows("Bedroom"));
        }
    }
}
