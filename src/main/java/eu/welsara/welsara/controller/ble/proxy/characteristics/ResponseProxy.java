package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;
import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.nio.ByteBuffer;

public abstract class ResponseProxy<T> extends CharacteristicProxy<T> {

    public ResponseProxy(String deviceAddress) {
        super(deviceAddress);
    }

    private static Observable<Observable<byte[]>> readAcknowledgement(RxBleConnection connection) {
        return connection.setupIndication(LampUuids.COMMAND_CHARACTERISTIC);
    }

    private Reply parseReply(byte[] data) {
        final ByteBuffer buffer = allocate(data.length);
        buffer.put(data);
        AppUtils.logAcknowledgement(getUuid(), buffer);
        buffer.position(0);
        final Reply reply = new Reply();
        // The first byte is the status. value and payload stay 0 and null unless the status is 0
        // and at least four more bytes follow. payload shares content with the bytes after the int.
        reply.status = buffer.get();
        if (reply.isOk() && buffer.remaining() >= 4) {
            reply.value = buffer.getInt();
            reply.payload = buffer.slice();
        }
        return reply;
    }

    private void writeValue(T value, Observable<byte[]> acknowledgement) {
        // A write failure goes only to AppUtils.logException, and the returned subscription is
        // dropped.
        write(value).subscribe(ResponseProxy::ignoreResult, AppUtils::logException);
    }

    private static void ignoreResult(Boolean result) { }

    /// Listens for acknowledgements on the command characteristic, writes the value and parses the first reply.
    public Single<Reply> request(final T value) {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            // The value is written from within the acknowledgement chain, so listening starts
            // before the write and the first reply is the one parsed.
            return device.getConnection()
                .flatMap(ResponseProxy::readAcknowledgement)
                .doOnNext(acknowledgement -> writeValue(value, acknowledgement))
                .flatMap(acknowledgement -> acknowledgement)
                .firstOrError().map(this::parseReply);

        } else {
            return Single.error(BleException.notConnected());
        }
    }
}
