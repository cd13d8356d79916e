/*
 * Tests LampController against simulated BLE lamps: the first scan and sync, lamps restored after
 * a new process, removal, and a lamp that never answers. Tests create lamps through lamp() and
 * controllers through start(). Both record what they create, so tearDown stops every scan, closes
 * every lamp and resets RxJava's scheduler hooks. Conditions are polled with Host.await rather
 * than waited out with sleeps.
 */
package eu.welsara.welsara.controller.lamp;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import eu.welsara.welsara.controller.silentpush.SilentPushManager;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.SimulatedLamp;
import eu.welsara.welsara.util.AppPreferences;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LampControllerTest {
    private static final String ADDRESS = "C4:64:E3:00:00:01";
    /**
     * Every lamp that lamp() makes, kept so that tearDown can close it.
     */
    private final List<SimulatedLamp> lamps = new ArrayList<>();
    /**
     * Every controller that start() makes, kept so that tearDown can stop its scan.
     */
    private final List<LampController> controllers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        Host.phone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (LampController controller : controllers) controller.stopScanning();
        for (SimulatedLamp lamp : lamps) lamp.close();
        // Removes the computation scheduler swap that lampThatNeverAnswersIsNotReachable installs,
        // so later tests run on real time.
        RxJavaPlugins.reset();
    }

    private SimulatedLamp lamp(String address, String name) {
        SimulatedLamp lamp = new SimulatedLamp(address, name);
        lamps.add(lamp);
        lamp.install();
        return lamp;
    }

    /** Started as MainActivity starts it. */
    private LampController start() {
        LampController controller = new LampController(activity);
        SilentPushManager.init(activity);
        controllers.add(controller);
        return controller;
    }

    private static AbstractLamp online(LampController controller, String address) {
        await(address + " online", () -> {
            AbstractLamp lamp = controller.findLampByAddress(address);
            return lamp != null && lamp.isOnline();
        });
        // Looks the lamp up again after the wait, whose condition ensures it is not null here.
        return controller.findLampByAddress(address);
    }

    @Test
    public void scannedLampIsStoredConnectedAndSynced() {
        lamp(ADDRESS, "Bedroom");
        LampController controller = start();
        controller.startScanning();

        AbstractLamp lamp = online(controller, ADDRESS);
        assertEquals(1, controller.storedLamps.getValue().size());
        assertEquals("Bedroom", lamp.getSettings().getValue().lampName);
        assertEquals(3, lamp.getScenes().getValue().size());
        assertEquals("Daylight", lamp.findSceneById(2).sceneName);
        // The intensity at 5 is compared within 1/255, one step of a byte-sized value.
        assertEquals(0.6f, lamp.findSceneById(2).intensity.getValue(5), 1 / 255f);
        assertEquals(1, (int) lamp.getSelectedSceneId().getValue());
        assertEquals("LR-F01", lamp.getLabel());
        assertEquals("1.4.0", lamp.getFirmwareVersion());
        assertEquals(ADDRESS, lamp.getMacAddress());
    }

    @Test
    public void storedLampsComeBackAfterARestartUnlessHidden() {
        lamp(ADDRESS, "Bedroom");
        lamp("C4:64:E3:00:00:02", "Kitchen");
        LampController first = start();
        first.startScanning();
        online(first, ADDRESS);
        online(first, "C4:64:E3:00:00:02");
        first.stopScanning();
        // Waits until every simulated lamp has lost its connection, so the restart below begins
        // with disconnected lamps.
        for (SimulatedLamp lamp : lamps) await("disconnected", () -> !lamp.isConnected());

        // The kitchen lamp is hidden and removed before the restart: the stored list afterwards
        // must hold only the bedroom lamp, and the later scan must not bring the kitchen lamp
        // back.
        AppPreferences.hideLamp("C4:64:E3:00:00:02");
        first.removeLamp("C4:64:E3:00:00:02");
        // The second controller has not scanned yet, so its lamp name and three scenes must come
        // from what the first one stored.
        Host.newProcess();
        LampController second = start();
        LampList stored = second.storedLamps.getValue();
        assertEquals(1, stored.size());
        assertEquals(ADDRESS, stored.get(0).getAddress());
        assertEquals("Bedroom", stored.get(0).getSettings().getValue().lampName);
        assertEquals(3, stored.get(0).getScenes().getValue().size());

        second.startScanning();
        online(second, ADDRESS);
        assertNull(second.findLampByAddress("C4:64:E3:00:00:02"));
    }

    @Test
    public void removedLampIsDeletedAndDisconnected() {
        lamp(ADDRESS, "Bedroom");
        LampController controller = start();
        controller.startScanning();
        AbstractLamp lamp = online(controller, ADDRESS);

        controller.removeLamp(ADDRESS);
        // Removal empties the stored list at once, while the disconnect is only awaited.
        assertTrue(controller.storedLamps.getValue().isEmpty());
        await("disconnected", () -> lamp.getStatusSubject().getValue() == AbstractLamp.Status.STATUS_OFFLINE);
        Host.newProcess();
        // A new process must also find nothing stored, which shows the removal reached storage.
        assertTrue(start().storedLamps.getValue().isEmpty());
    }

    @Test
    public void lampThatNeverAnswersIsNotReachable() {
        // The lamp is installed but never answers, so connection attempts stall until a timeout
        // fires.
        lamp(ADDRESS, "Bedroom").stopAnswering();
        TestScheduler clock = new TestScheduler();
        // Sends RxJava's computation scheduler to a TestScheduler, so time-based operators such as
        // SyncLamp's connect timeout fire only when the test moves the clock. It is set before
        // start() so the controller's timers use it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LampController controller = start();
        controller.startScanning();

        await("not reachable", () -> {
            // Each poll moves the clock five seconds, so the polls add up until the timeout passes
            // and the status turns to not reachable.
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            AbstractLamp lamp = controller.findLampByAddress(ADDRESS);
            return lamp != null && lamp.getStatusSubject().getValue() == AbstractLamp.Status.STATUS_NOT_REACHABLE;
        });
    }
}
