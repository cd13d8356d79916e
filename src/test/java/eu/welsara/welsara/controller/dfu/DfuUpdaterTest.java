package eu.welsara.welsara.controller.dfu;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.SimulatedLamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DfuUpdaterTest {

    /** Starts the update as the update screen does and runs the service as Android would. */
    private static DfuProgress.Status2 update(App app, String version, String file) {
        SimulatedLamp device = app.lamps.get(0);
        DfuUpdater.startUpdate(app.activity, device.address(), "Bedroom", version, app.server.url() + file, false);
        Intent intent = shadowOf(app.application).getNextStartedService();
        Robolectric.buildIntentService(DfuUpdater.class, intent).create().handleIntent();
        await("update ended", () -> {
            DfuProgress progress = DfuUpdater.getStatusObservable(device.address()).getValue();
            return progress.status == DfuProgress.Status2.STATUS_COMPLETE || progress.status == DfuProgress.Status2.STATUS_ERROR;
        });
        return DfuUpdater.getStatusObservable(device.address()).getValue().status;
    }

    @Test
    public void updateEndsWithTheLampOnTheNewVersion() throws Exception {
        try (App app = new App("Bedroom").home()) {
            assertEquals(DfuProgress.Status2.STATUS_COMPLETE, update(app, "1.5.0", "firmware/LR-F01-1.5.0.zip"));
            assertEquals("1.5.0", app.lamps.get(0).firmware());
        }
    }

    @Test
    public void versionMismatchEndsInTheError() throws Exception {
        try (App app = new App("Bedroom").home()) {
            assertEquals(DfuProgress.Status2.STATUS_ERROR, update(app, "1.6.0", "firmware/LR-F01-1.5.0.zip"));
            assertEquals("1.5.0", app.lamps.get(0).firmware());
        }
    }
}
