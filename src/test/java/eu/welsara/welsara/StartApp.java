package eu.welsara.welsara;

import android.app.Application;

import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.testing.ServerStandIn;
import eu.welsara.welsara.testing.SimulatedLamp;
import eu.welsara.welsara.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with the server stand-in and two simulated lamps nearby:
 * mvn -B test -Dtest=StartApp (not part of mvn test). Writes target/screens/home.png and prints
 * the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // try-with-resources closes the server and both lamps even when a wait or the screenshot
        // fails.
        try (ServerStandIn server = new ServerStandIn();
             SimulatedLamp bedroom = new SimulatedLamp("C4:64:E3:00:00:01", "Bedroom");
             SimulatedLamp kitchen = new SimulatedLamp("C4:64:E3:00:00:02", "Kitchen")) {
            // These must be set before ApiConfig.init below reads welsara.api.url; without the
            // property, the resource address would be used.
            System.setProperty("welsara.api.url", server.url());
            System.setProperty("welsara.cloud.url", server.url());
            Application app = Host.phone();
            ApiConfig.init(app);
            // The lamps are installed before MainActivity is built, so they are there when it
            // starts.
            bedroom.install();
            kitchen.install();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (String address : new String[] {bedroom.address(), kitchen.address()}) {
                // Polls each address until the controller knows the lamp and it is online; the
                // screenshot is taken only after both lamps pass.
                Host.await(address + " online", () -> {
                    AbstractLamp lamp = activity.bleController.findLampByAddress(address);
                    return lamp != null && lamp.isOnline();
                });
            }
            Screens.settle(2000);
            System.out.println("screenshot: " + Screens.save(activity, "home"));
            System.out.println("on screen: " + Screens.texts(activity));
        }
    }
}
