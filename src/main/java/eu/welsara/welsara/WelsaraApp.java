package eu.welsara.welsara;

import android.app.Application;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppPreferences;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Starts the app's shared parts before any screen: preferences, analytics, the BLE client, the
 * server address and the default font.
 */
public class WelsaraApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        Analytics.init(this);
        BleScanner.init(getApplicationContext());
        ApiConfig.init(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/MuseoSansCyrl-500.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
