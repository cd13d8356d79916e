package eu.welsara.welsara.view.update;

import static eu.welsara.welsara.testing.Host.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.dfu.DfuUpdater;
import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.view.home.HomeFragment;
import eu.welsara.welsara.view.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class UpdateScreensTest {

    private static void openUpdate(App app) {
        app.tap(app.lamps.get(0).lampName());
        await("settings", () -> app.screen() instanceof SettingsFragment);
        app.scrollToEnd(R.id.recyclerView);
        app.tap("Check for update");
        await("update screen", () -> app.screen() instanceof UpdateFragment);
    }

    /** Runs the update service Android was asked to start. */
    private static void runUpdateService(App app) {
        Intent intent = shadowOf(app.application).getNextStartedService();
        Robolectric.buildIntentService(DfuUpdater.class, intent).create().handleIntent();
    }

    @Test
    public void newerFirmwareIsOfferedWithItsNotesAndInstalled() throws Exception {
        try (App app = new App("Bedroom").home()) {
            openUpdate(app);
            await("offer", () -> app.shows("Bedroom ≫ 1.5.0") || app.shows("1.4.0 ≫ 1.5.0"));
            Screens.save(app.activity, "update");
            app.tap("Release notes");
            await("release notes", () -> app.shows("Faster scene switching."));
            Screens.save(app.activity, "update_release_notes");
            app.activity.onBackPressed();
            await("update screen", () -> app.screen() instanceof UpdateFragment);
            app.activity.findViewById(R.id.buttonUpdate).performClick();
            Screens.settle(300);
            runUpdateService(app);
            await("new version on the lamp", () -> "1.5.0".equals(app.lamps.get(0).firmware()));
            await("home", () -> app.screen() instanceof HomeFragment);
        }
    }

    @Test
    public void currentFirmwareIsNotOffered() throws Exception {
        try (App app = new App("Bedroom")) {
            app.lamps.get(0).setFirmware("1.5.0");
            app.home();
            openUpdate(app);
            await("no update", () -> app.shows("Your lamp is up to date."));
        }
    }
}
