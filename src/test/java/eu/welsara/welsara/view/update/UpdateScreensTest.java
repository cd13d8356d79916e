/*
 * Drives the app under Robolectric on a fixed 411×820 dp screen through the firmware update, DFU
 * recovery and compass calibration flows, using the lamps and server that the App host supplies.
 * Each test opens an App in try-with-resources so it is closed however the test ends. Each step
 * taps visible text and then waits with await for a screen or lamp state before the next step.
 * Starting an update only queues a service intent: runUpdateService pulls that intent and runs
 * DfuUpdater on the test thread, so it must come after the app has asked for the service.
 */
package eu.welsara.welsara.view.update;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.dfu.DfuProgress;
import eu.welsara.welsara.controller.dfu.DfuUpdater;
import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.view.calibration.CalibrationFragment;
import eu.welsara.welsara.view.home.HomeFragment;
import eu.welsara.welsara.view.settings.SettingsFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class UpdateScreensTest {

    /**
     * Goes from home through the first lamp's settings to the update screen, waiting for each
     * screen before acting on it; the list is scrolled to its end before the tap on "Check for
     * update".
     */
    private static void openUpdate(App app) {
        app.tap(app.lamps.get(0).lampName());
        await("settings", () -> app.screen() instanceof SettingsFragment);
        app.scrollToEnd(R.id.recyclerView);
        app.tap("Check for update");
        await("update screen", () -> app.screen() instanceof UpdateFragment);
    }

    /** Runs the update service Android was asked to start. */
    private static void runUpdateService(App app) {
        // getNextStartedService takes the intent off Robolectric's queue of started services, so
        // each start is run at most once.
        Intent intent = shadowOf(app.application).getNextStartedService();
        // handleIntent calls onHandleIntent directly on the calling thread rather than on
        // IntentService's worker thread.
        Robolectric.buildIntentService(DfuUpdater.class, intent).create().handleIntent();
    }

    @Test
    public void newerFirmwareIsOfferedWithItsNotesAndInstalled() throws Exception {
        try (App app = new App("Bedroom").home()) {
            openUpdate(app);
            // The offer may put either the lamp's name or its installed version in front of 1.5.0,
            // so either text ends the wait.
            await("offer", () -> app.shows("Bedroom ≫ 1.5.0") || app.shows("1.4.0 ≫ 1.5.0"));
            Screens.save(app.activity, "update");
            app.tap("Release notes");
            await("release notes", () -> app.shows("Faster scene switching."));
            Screens.save(app.activity, "update_release_notes");
            app.activity.onBackPressed();
            await("update screen", () -> app.screen() instanceof UpdateFragment);
            app.activity.findViewById(R.id.buttonUpdate).performClick();
            // The pause sits between the click and runUpdateService, which can only run a service
            // start that the click has already queued.
            Screens.settle(300);
            runUpdateService(app);
            await("new version on the lamp", () -> "1.5.0".equals(app.lamps.get(0).firmware()));
            await("home", () -> app.screen() instanceof HomeFragment);
            await("lamp online again", () -> app.lamp(0).isOnline());
        }
    }

    @Test
    public void firmwareOfAnotherVersionEndsTheUpdateInItsError() throws Exception {
        try (App app = new App("Bedroom").home()) {
            String address = app.lamps.get(0).address();
            // The package is the 1.5.0 zip while 1.6.0 is the version asked for; the lamp is
            // expected to end on 1.5.0 and the update in STATUS_ERROR.
            DfuUpdater.startUpdate(app.activity, address, "Bedroom", "1.6.0", app.server.url() + "firmware/LR-F01-1.5.0.zip", false);
            runUpdateService(app);
            // Requiring both a status other than STATUS_NONE and isActive false keeps the wait
            // from passing before the update has begun.
            await("update ended", () -> DfuUpdater.getStatusObservable(address).getValue().status != DfuProgress.Status2.STATUS_NONE
                    && !DfuUpdater.getStatusObservable(address).getValue().isActive());
            assertEquals(DfuProgress.Status2.STATUS_ERROR, DfuUpdater.getStatusObservable(address).getValue().status);
            assertEquals("1.5.0", app.lamps.get(0).firmware());
        }
    }

    @Test
    public void currentFirmwareIsNotOffered() throws Exception {
        try (App app = new App("Bedroom")) {
            // Setting 1.5.0, the newest release the server offers, before home() means the app
            // first meets the lamp already current.
            app.lamps.get(0).setFirmware("1.5.0");
            app.home();
            openUpdate(app);
            await("no update", () -> app.shows("Your lamp is up to date."));
        }
    }

    @Test
    public void recoveryFindsALampInDfuModeAndRestoresIt() throws Exception {
        try (App app = new App("Bedroom")) {
            // The lamp is put into DFU mode before launch; the test then expects onboarding and
            // reaches Recovery through Support.
            app.lamps.get(0).enterDfuMode();
            app.launch();
            await("onboarding", () -> app.shows("Support"));
            app.tap("Support");
            await("troubleshooting", () -> app.shows("Recovery"));
            app.tap("Recovery");
            await("recovery screen", () -> app.screen() instanceof RecoveryFragment);
            Screens.save(app.activity, "recovery");
            // The recovery screen starts the update by itself; peekNextStartedService leaves the
            // intent queued so runUpdateService can still take it.
            await("update started", () -> shadowOf(app.application).peekNextStartedService() != null);
            runUpdateService(app);
            await("lamp restored", () -> !app.lamps.get(0).inDfuMode());
            assertEquals("1.5.0", app.lamps.get(0).firmware());
            await("recovery closed", () -> !(app.screen() instanceof RecoveryFragment));
            await("lamp found again", () -> app.lamp(0) != null && app.lamp(0).isOnline());
        }
    }

    @Test
    public void calibrationSavesTheDraggedOffsetAndRestoresTheSceneOnExit() throws Exception {
        try (App app = new App("Bedroom")) {
            SensorManager sensors = app.application.getSystemService(SensorManager.class);
            // A rotation-vector sensor is registered before home() so the calibration screen can
            // find one; its readings are sent by hand below.
            Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
            shadowOf(sensors).addSensor(compass);
            app.home();
            // The scene shown before calibration, used to see the calibration light replace it and
            // to check it is put back after Save.
            byte[] scene = app.lamps.get(0).shownScene();
            app.tap("Bedroom");
            await("settings", () -> app.screen() instanceof SettingsFragment);
            app.scrollToEnd(R.id.recyclerView);
            app.tap("Compass calibration");
            await("calibration", () -> app.screen() instanceof CalibrationFragment);
            // the phone lies flat, pointing north, its compass accurate
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(compass).setValues(new float[] {0, 0, 0, 1}).setAccuracy(3).setTimestamp(1).build());
            Screens.settle(300);
            app.tap("Start alignment");
            await("calibration light", () -> !Arrays.equals(scene, app.lamps.get(0).shownScene()));
            Screens.save(app.activity, "calibration");

            // the beam dragged straight down
            View lamp = app.activity.findViewById(R.id.calibrateLampView);
            // The drag starts 10 px above the view's centre and ends 100 px below it, as one
            // gesture sharing the same down time.
            float x = lamp.getWidth() / 2f, y = lamp.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            lamp.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y - 10, 0));
            lamp.dispatchTouchEvent(MotionEvent.obtain(down, down + 16, MotionEvent.ACTION_MOVE, x, y + 50, 0));
            lamp.dispatchTouchEvent(MotionEvent.obtain(down, down + 32, MotionEvent.ACTION_MOVE, x, y + 100, 0));
            lamp.dispatchTouchEvent(MotionEvent.obtain(down, down + 48, MotionEvent.ACTION_UP, x, y + 100, 0));
            float lampAngle = ((CalibrationFragment) app.screen()).lampAngle;
            // Normalises 90 minus the angle into 0..360, the double modulo undoing Java's negative
            // remainders: a lampAngle of 270 gives -180, -180 % 360 is -180, plus 360 is 180, so
            // the offset is 180.
            int offset = (int) (((180 - lampAngle - 90) % 360 + 360) % 360);
            app.tap("Save");
            // Only the offset's low eight bits are compared, so an offset of 300 would be expected
            // as 44.
            await("offset on the lamp", () -> app.lamps.get(0).brightness() == (offset & 0xff));
            await("scene restored", () -> Arrays.equals(scene, app.lamps.get(0).shownScene()));
            await("settings again", () -> app.screen() instanceof SettingsFragment);
        }
    }
}
