package eu.welsara.welsara.controller.silentpush;

import static eu.welsara.welsara.testing.Host.await;
import static eu.welsara.welsara.testing.Host.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import eu.welsara.welsara.controller.lamp.LampController;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.ServerStandIn;
import eu.welsara.welsara.testing.SimulatedLamp;
import eu.welsara.welsara.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SilentPushTest {
    private static final String ADDRESS = "C4:64:E3:00:00:01";
    private ServerStandIn server;
    private SimulatedLamp device;
    private LampController controller;
    private AbstractLamp lamp;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        server = new ServerStandIn();
        // The property is set before the controller and SilentPushManager exist, and tearDown
        // clears it so later tests start without it.
        System.setProperty("welsara.cloud.url", server.url());
        device = new SimulatedLamp(ADDRESS, "Bedroom");
        device.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new LampController(activity);
        SilentPushManager.init(activity);
        controller.startScanning();
        // findLampByAddress can return null until the scan has found the lamp, so the null check
        // must come before isOnline; Host.await runs the main looper and fails after ten seconds.
        await("online", () -> controller.findLampByAddress(ADDRESS) != null && controller.findLampByAddress(ADDRESS).isOnline());
        lamp = controller.findLampByAddress(ADDRESS);
    }

    @After
    public void tearDown() {
        controller.stopScanning();
        device.close();
        server.close();
        System.clearProperty("welsara.cloud.url");
    }

    /** The sign-in app's account, as that app leaves it. */
    private void signIn() {
        // The account goes in through the Robolectric shadow, so no authenticator is needed, and
        // the token is then stored under it for the "Full access" token type.
        Account account = new Account("Welsara", "lr-auth");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "Full access", "token-1");
    }

    @Test
    public void deviceRegistrationAndLampUpdateReachTheCloud() {
        signIn();
        // toSingleDefault turns completion into a value so Host.result can wait for it and fail
        // the test on any error.
        result(SilentPushManager.syncDevice().toSingleDefault(true));
        String bridgeId = AppPreferences.getRemoteDeviceId();
        JsonObject bridge = server.bridges.get(bridgeId);
        assertEquals("android", bridge.get("type").getAsString());
        assertEquals(app.getPackageName() + ".voip", bridge.get("push_topic").getAsString());

        result(SilentPushManager.updateLamp(lamp).toSingleDefault(true));
        JsonObject stored = bridge.getAsJsonObject("lamps").getAsJsonObject(ADDRESS);
        assertEquals("Bedroom", stored.get("name").getAsString());
        assertEquals(1, stored.get("default_scene_id").getAsInt());

        result(SilentPushManager.removeBridge().toSingleDefault(true));
        assertTrue(server.bridges.isEmpty());
    }

    private static void deliver(String payload) {
        Map<String, String> data = new HashMap<>();
        data.put("serial_number", ADDRESS);
        data.put("payload", payload);
        // The service is created by Robolectric and its handler is called directly; serial_number
        // names the lamp the payload is for.
        Robolectric.buildService(SilentPushService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * A UTC ISO-8601 timestamp with milliseconds, ago ms before now; sent(60_000) is one minute
     * old, and Locale.US keeps the digits ASCII.
     */
    private static String sent(long ago) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - ago));
    }

    @Test
    public void pushMessageReachesTheLampAndAStaleOneDoesNot() throws InterruptedException {
        deliver("{\"scene\": 3, \"sent\": \"" + sent(0) + "\"}");
        await("scene 3", () -> device.selectedSceneId() == 3);

        deliver("{\"brightness\": 40, \"sent\": \"" + sent(0) + "\"}");
        await("brightness 40", () -> device.brightness() == 40);

        // A change that must not happen cannot be awaited, so the test sleeps a fixed second and
        // then expects scene 3 still and only the two fresh commands recorded.
        deliver("{\"scene\": 2, \"sent\": \"" + sent(60_000) + "\"}");
        Thread.sleep(1000);
        assertEquals(3, device.selectedSceneId());
        assertEquals(2, device.pushCommands().size());
    }
}
