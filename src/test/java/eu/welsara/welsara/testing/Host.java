package eu.welsara.welsara.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Looper;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.extension.ValueHolder;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The phone around the app in a test: Bluetooth, location, permissions, a fresh app process. */
public final class Host {
    private Host() {
    }

    /** Bluetooth and location on and allowed, as a user would leave them. */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        newProcess();
        return app;
    }

    /**
     * Robolectric keeps the app's static fields from test to test in one class loader; a new
     * process of the app starts without them.
     */
    @SuppressWarnings("unchecked")
    public static void newProcess() {
        try {
            Field storage = RealmStorage.class.getDeclaredField("instanceHolder");
            storage.setAccessible(true);
            ((ValueHolder<RealmStorage>) storage.get(null)).set(null);
            Field connections = BleScanner.class.getDeclaredField("connections");
            connections.setAccessible(true);
            ((List<?>) connections.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value the Single gives, waiting for it as await does. */
    public static <T> T result(Single<T> single) {
        TestObserver<T> observer = single.test();
        await("a result", () -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
