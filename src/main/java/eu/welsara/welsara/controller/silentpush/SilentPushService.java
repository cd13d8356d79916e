/*
 * Receives Firebase data messages and turns each one into a BLE write on a known lamp.
 * onMessageReceived needs a serial_number key and looks the lamp up in Realm to get its MAC
 * address. handlePayload parses the JSON "payload" value, drops messages sent more than 5 seconds
 * ago, and picks a value proxy by which key is present. sendBleCommand then runs a BLE scan, the
 * write, one retry policy and a 5-second limit. Each subscription goes into a static
 * CompositeDisposable shared by every service instance.
 */
package eu.welsara.welsara.controller.silentpush;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.FixedDelayRetry;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyBrightness;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyHue;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyKelvin;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyPower;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyPowerLevel;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyScene;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SilentPushService extends FirebaseMessagingService {

    static CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The write's boolean result is discarded; only errors reach the log.
     */
    private static void ignoreResult(Boolean result) {

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Messages without a "payload" entry are ignored.
     */
    private void handlePayload(String mac, Map<String, String> data) {
        if (data.get("payload") != null) {
            String payloadJson = data.get("payload");

            AppUtils.logVerbose("[NOTIFICATION] payload: " + payloadJson);

            Gson gson = new Gson();
            // Parsing into a raw Map makes JSON numbers Double and JSON text String, and the power
            // check below relies on that.
            Map payloadData = gson.fromJson(payloadJson, Map.class);

            String sentAt = (String)payloadData.get("sent");
            if (sentAt != null) {
                try {
                    // Expects milliseconds and a literal Z, read as UTC. A timestamp that fails to
                    // parse is logged, and the command still runs.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date sentAtDate = sdf.parse(sentAt);
                    // For example, a message sent 6000 ms ago gives a diff of 6000, which is over
                    // 5000, so it is dropped. A future timestamp gives a negative diff and passes.
                    long diff = new Date().getTime() - sentAtDate.getTime();
                    if (diff > 5000) { // discard older than 5s
                        AppUtils.logError("[NOTIFICATION] notification too old: " + diff + "ms");
                        return;
                    }
                } catch (ParseException e) {
                    AppUtils.logException(e);
                }
            }

            Single<Boolean> cmd;
            // The order of checks sets priority, so power wins over brightness, scene, hue and
            // kelvin when several keys are present. A numeric power selects the power-level proxy,
            // text selects BLEValueProxyPower, and any other type drops the message silently.
            if (payloadData.get("power") != null) {
                Object power = payloadData.get("power");
                if (power instanceof Double) {
                    // The whole payload JSON is parsed again into the chosen proxy's Payload type.
                    BLEValueProxyPowerLevel.Payload powerLevel = gson.fromJson(payloadJson, BLEValueProxyPowerLevel.Payload.class);
                    cmd = new BLEValueProxyPowerLevel(mac).write(powerLevel);
                } else if (power instanceof String) {
                    BLEValueProxyPower.Payload powerState = gson.fromJson(payloadJson, BLEValueProxyPower.Payload.class);
                    cmd = new BLEValueProxyPower(mac).write(powerState);
                } else {
                    return;
                }
            } else if (payloadData.get("brightness") != null) {
                BLEValueProxyBrightness.Payload brightness = gson.fromJson(payloadJson, BLEValueProxyBrightness.Payload.class);
                cmd = new BLEValueProxyBrightness(mac).write(brightness);
            } else if (payloadData.get("scene") != null) {
                BLEValueProxyScene.Payload scene = gson.fromJson(payloadJson, BLEValueProxyScene.Payload.class);
                cmd = new BLEValueProxyScene(mac).write(scene);
            } else if (payloadData.get("hue") != null) {
                BLEValueProxyHue.Payload hue = gson.fromJson(payloadJson, BLEValueProxyHue.Payload.class);
                cmd = new BLEValueProxyHue(mac).write(hue);
            } else if (payloadData.get("kelvin") != null) {
                BLEValueProxyKelvin.Payload kelvin = gson.fromJson(payloadJson, BLEValueProxyKelvin.Payload.class);
                cmd = new BLEValueProxyKelvin(mac).write(kelvin);
            } else {
                AppUtils.logError("[NOTIFICATION] Received unknown command");
                return;
            }

            sendBleCommand(cmd);
        }
    }

    /**
     * Matches on the stored serial number and uses the first match; an unknown serial is logged
     * and dropped.
     */
    private void handleCommandForLamp(String serialNumber, Map<String, String> data, Realm realm) {
        Lamp lamp = realm
                .where(Lamp.class)
                .equalTo("serialNumber", serialNumber)
                .findFirst();
        if (lamp != null) {
            handlePayload(lamp.getMacAddress(), data);
        } else {
            AppUtils.logError("[NOTIFICATION] Received command for unknown lamp");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String,String> data = remoteMessage.getData();

        AppUtils.logDebug("[NOTIFICATION] Received data: " + data.toString());

        if (data.get("serial_number") == null) {
            AppUtils.logError("[NOTIFICATION] Received command without a serial number");
            return;
        }

        AppUtils.logDebug("[NOTIFICATION] Data goes to: " + data.get("serial_number"));

        String serialNumber = data.get("serial_number");

        // The lookup and the command setup run inside the Realm transaction, using the realm it
        // passes in.
        RealmStorage.getInstance(this).runRealmTransaction(
                realm -> handleCommandForLamp(serialNumber, data, realm)
        );
    }

    /**
     * The scan must complete before the write is subscribed. takeUntil bounds the whole chain,
     * retries included, to 5 seconds; when the timer fires first the Single ends with an error,
     * which logException records.
     */
    void sendBleCommand(Single<Boolean> cmd) {
        disposables.add(
                BleScanner.scanWithWorkaround()
                        .andThen(cmd)
                        .retryWhen(new FixedDelayRetry(1))
                        .takeUntil(Completable.timer(5, TimeUnit.SECONDS))
                        .subscribe(SilentPushService::ignoreResult, AppUtils::logException)
        );
    }
}
