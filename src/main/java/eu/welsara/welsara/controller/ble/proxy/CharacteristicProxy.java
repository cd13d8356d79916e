package eu.welsara.welsara.controller.ble.proxy;

import android.bluetooth.BluetoothGattCharacteristic;

import com.d.a.ag;
import com.d.a.ai;

import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;

import io.b.d.g;
import io.b.l_2;
import io.b.s;
import io.b.w;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Base for one characteristic on one lamp. The connection is looked up by deviceAddress on every
 * call, so a proxy can be created before a connection exists.
 */
public abstract class CharacteristicProxy<T> {

    protected String deviceAddress;

    public CharacteristicProxy(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    private w readValue(ag connection) {
        return connection.c(getUuid());
    }

    private static w writeWithoutResponse(ag connection, byte[] bytes, BluetoothGattCharacteristic characteristic) {
        // The no-response write type is set on the characteristic object before it is written;
        // proxies whose needsResponse() is false come through here.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return connection.a(characteristic, bytes);
    }

    private w readClientConfiguration(ai services) {
        return services.a(getUuid());
    }

    /// Looks up the characteristic in the discovered services and writes to it without response.
    private w writeConfiguration(final ag connection, final byte[] bytes) {
        return connection.a()
                .a((g) ((g<ai, w>) this::readClientConfiguration))
                .a((g) ((g<BluetoothGattCharacteristic, w>) characteristic -> writeWithoutResponse(connection, bytes, characteristic)));
    }

    /// Gets the UUID of the characteristic. Override this if you use the default connecting mechanism.
    public UUID getUuid() { return null; };

    /// Parses the characteristic from raw bytes.
    public abstract T parse(ByteBuffer buffer);

    /// Serializes the characteristic into raw bytes.
    public abstract ByteBuffer serialize(T value);

    /// Specifies whether writes to the characteristic wait for a response or not.
    public boolean needsResponse() { return true; }
    
    /**
     * Every proxy buffer comes from here, so parse and serialize in all subclasses share the byte
     * order of AppUtils.allocateLittleEndian.
     */
    protected ByteBuffer allocate(int capacity) {
        return AppUtils.allocateLittleEndian(capacity);
    }

    private w writeWithResponse(byte[] bytes, ag connection) {
        return connection.a(getUuid(), bytes);
    }

    private static Boolean acceptAnyWrite(byte[] data) {
        return true;
    }

    /**
     * With no known connection for deviceAddress, this returns a not-connected error and writes
     * nothing.
     */
    public s<Boolean> write(T value) {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            final ByteBuffer buffer = serialize(value);
            AppUtils.logOutgoing(getUuid(), buffer);
            // Only bytes up to the position serialize left are sent, not the whole capacity: a
            // 20-byte ShortTextProxy buffer holding "abc" sends 3 bytes. serialize must therefore
            // not rewind its buffer.
            byte[] packet = new byte[buffer.position()];
            buffer.position(0);
            buffer.get(packet);

            // When needsResponse() is false, the write goes through writeConfiguration;
            // CommandProxy and ScheduleMapProxy take that path.
            if (needsResponse()) {
                return device.getConnection()
                    .c((g) ((g<ag, w>) connection -> writeWithResponse(packet, connection)))
                    .e((g<byte[], Boolean>) CharacteristicProxy::acceptAnyWrite)
                    .j();

            } else {
                return device.getConnection()
                    .c((g) ((g<ag, w>) connection -> writeConfiguration(connection, packet)))
                    .e((g<byte[], Boolean>) CharacteristicProxy::acceptAnyRead)
                    .j();
            }

        } else {
            return s.b(BleException.notConnected());
        }
    }

    private static Boolean acceptAnyRead(byte[] data) { return true; }

    private Object decodeResponse(byte[] bytes) {
        final ByteBuffer buffer = allocate(bytes.length);
        buffer.put(bytes);
        AppUtils.logIncoming(getUuid(), buffer);
        // The buffer is rewound after copying so parse starts at the first received byte.
        buffer.position(0);
        return parse(buffer);
    }

    /// Reads the characteristic asynchronously.
    public s<T> read() {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            return device.getConnection()
                .c((g) ((g<ag, w>) this::readValue))
                .e((g<byte[], Object>) this::decodeResponse)
                .j();

        } else {
            return s.b(BleException.notConnected());
        }
    }

    /// Observing is not supported by default.
    public l_2<T> observe() {
        return l_2.e();
    }
}
