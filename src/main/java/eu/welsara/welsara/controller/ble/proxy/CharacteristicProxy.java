/*
 * Wraps one GATT characteristic of the device at deviceAddress, turning typed values into bytes
 * and back. Subclasses supply parse, serialize and usually getUuid. write serializes the value,
 * copies the written bytes and sends them either as a plain write by UUID or, when needsResponse()
 * is false, by discovering services, finding the characteristic and writing with the no-response
 * type. read fetches the raw bytes, copies them into a fresh buffer, logs them, rewinds and hands
 * them to parse. Both look the connection up on each call, use only the first connection emission,
 * and fail with notConnected when none exists.
 */
package eu.welsara.welsara.controller.ble.proxy;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.UUID;

public abstract class CharacteristicProxy<T> {

    /**
     * Only the address is kept and the connection is looked up on every read or write, so a proxy
     * built before connecting works once a connection exists.
     */
    protected String deviceAddress;

    public CharacteristicProxy(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    private Single<byte[]> readValue(RxBleConnection connection) {
        return connection.readCharacteristic(getUuid());
    }

    private static Single<byte[]> writeWithoutResponse(RxBleConnection connection, byte[] bytes, BluetoothGattCharacteristic characteristic) {
        // The write type is set on the discovered characteristic object just before the write that
        // uses it.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return connection.writeCharacteristic(characteristic, bytes);
    }

    private Single<BluetoothGattCharacteristic> findCharacteristic(RxBleDeviceServices services) {
        return services.getCharacteristic(getUuid());
    }

    /// Looks up the characteristic in the discovered services and writes to it without response.
    private Single<byte[]> discoverAndWriteWithoutResponse(final RxBleConnection connection, final byte[] bytes) {
        // Each call runs service discovery again before looking the characteristic up by
        // getUuid().
        return connection.discoverServices()
                .flatMap(this::findCharacteristic)
                .flatMap(characteristic -> writeWithoutResponse(connection, bytes, characteristic));
    }

    /// Gets the UUID of the characteristic. Override this if you use the default connecting mechanism.
    public UUID getUuid() { return null; }

    /// Parses the characteristic from raw bytes.
    public abstract T parse(ByteBuffer buffer);

    /// Serializes the characteristic into raw bytes.
    public abstract ByteBuffer serialize(T value);

    /// Specifies whether writes to the characteristic wait for a response or not.
    public boolean needsResponse() { return true; }
    
    /**
     * Most proxy buffers come from this helper, so changing it changes the byte layout of the
     * subclasses that call it.
     */
    protected ByteBuffer allocate(int capacity) {
        return AppUtils.allocateLittleEndian(capacity);
    }

    private Single<byte[]> writeWithResponse(byte[] bytes, RxBleConnection connection) {
        return connection.writeCharacteristic(getUuid(), bytes);
    }

    /**
     * Every completed write maps to true; a failed write arrives as an error instead, so the
     * Single never emits false.
     */
    private static Boolean acceptAnyWrite(byte[] data) {
        return true;
    }

    /**
     * Serializes the value and sends it once over the current connection, emitting true when the
     * write completes.
     */
    public Single<Boolean> write(T value) {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            final ByteBuffer buffer = serialize(value);
            AppUtils.logOutgoing(getUuid(), buffer);
            // The packet length is the serializer's write position, not the buffer capacity. For
            // example, a 20-byte StringProxy buffer holding "abc" has position 3, so only 3 bytes
            // are sent.
            byte[] packet = new byte[buffer.position()];
            buffer.position(0);
            buffer.get(packet);

            // When needsResponse() is false, the write goes through discoverAndWriteWithoutResponse;
            // CommandProxy and ScheduleMapProxy take that path.
            if (needsResponse()) {
                // firstOrError takes only the first emission of the connection observable, so one
                // call sends one write.
                return device.getConnection()
                    .flatMapSingle(connection -> writeWithResponse(packet, connection))
                    .map(CharacteristicProxy::acceptAnyWrite)
                    .firstOrError();

            } else {
                return device.getConnection()
                    .flatMapSingle(connection -> discoverAndWriteWithoutResponse(connection, packet))
                    .map(CharacteristicProxy::acceptAnyWrite)
                    .firstOrError();
            }

        } else {
            // A missing connection is reported as an error Single rather than a null.
            return Single.error(BleException.notConnected());
        }
    }

    /**
     * Copying into a fresh buffer means parse always starts at position 0 with the limit equal to
     * the received length. The log runs before the rewind.
     */
    private T decodeResponse(byte[] bytes) {
        final ByteBuffer buffer = allocate(bytes.length);
        buffer.put(bytes);
        AppUtils.logIncoming(getUuid(), buffer);
        buffer.position(0);
        return parse(buffer);
    }

    /// Reads the characteristic asynchronously.
    public Single<T> read() {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            // As in write, only the first connection emission is used and a single value is
            // emitted.
            return device.getConnection()
                .flatMapSingle(this::readValue)
                .map(this::decodeResponse)
                .firstOrError();

        } else {
            return Single.error(BleException.notConnected());
        }
    }

    /// Observing is not supported by default.
    public Observable<T> observe() {
        // Subclasses that stream updates override this.
        return Observable.empty();
    }
}
