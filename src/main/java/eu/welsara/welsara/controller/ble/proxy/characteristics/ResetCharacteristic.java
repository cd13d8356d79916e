/*
 * Triggers a reset through the buttonless DFU characteristic. It enables notifications on that
 * characteristic, then writes a single byte of value 1 once notification setup has emitted. The
 * returned Single is true on the first notification received, whatever it contains. With no
 * connection it gives false rather than an error. serialize and parse carry nothing, because write
 * sends its own fixed byte.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.UUID;

public class ResetCharacteristic extends CharacteristicProxy<Void> {

    public ResetCharacteristic(String address) {
        super(address);
    }

    @Override
    public Void parse(ByteBuffer data) {
        return decodeEmpty(data);
    }

    public ByteBuffer encodeEmpty(Void value) {
        return null;
    }

    public Void decodeEmpty(ByteBuffer data) {
        return null;
    }

    @Override
    public UUID getUuid() {
        return LampUuids.BUTTONLESS_DFU_CHARACTERISTIC;
    }

    @Override
    public ByteBuffer serialize(Void value) {
        return encodeEmpty(value);
    }

    @Override
    public Single<Boolean> write(Void value) {
        DeviceConnection connection = BleScanner.connectionFor(deviceAddress);

        if (connection != null) {
            // firstOrError makes the Single complete on the first notification payload, or fail if
            // the stream errors or ends before any arrives.
            return connection.getConnection()
                    .flatMap(ResetCharacteristic::setupNotificationAndReset)
                    .flatMap(ResetCharacteristic::asObservable)
                    .firstOrError()
                    .map(ResetCharacteristic::acceptAnyRead);
        } else {
            // A missing connection is reported as false, not as an error.
            return Single.just(false);
        }
    }

    private static Boolean acceptAnyRead(byte[] data) {
        return true;
    }

    private static ObservableSource<byte[]> asObservable(Observable<byte[]> o) {
        return o;
    }

    // Once the notification is set up, the reset command is written to the same characteristic.
    private static ObservableSource<Observable<byte[]>> setupNotificationAndReset(RxBleConnection c) {
        // doOnNext runs only once setup has emitted the notification observable, so the write
        // cannot happen before notifications are enabled, and the device's reply is not missed.
        return c.setupNotification(LampUuids.BUTTONLESS_DFU_CHARACTERISTIC).doOnNext(notifications -> writeReset(c, notifications));
    }

    private static void writeReset(RxBleConnection c, Observable<byte[]> notifications) {
        // The write has its own subscription, so its errors go only to logException and never fail
        // the Single returned by write.
        c.writeCharacteristic(LampUuids.BUTTONLESS_DFU_CHARACTERISTIC, new byte[] {1})
                .subscribe(ResetCharacteristic::acceptAnyWrite, AppUtils::logException);
    }

    private static void acceptAnyWrite(byte[] bytes) {
    }
}
