/*
 * Proxies a single-byte value on the lamp's state characteristic. Writes narrow an Integer to one
 * byte, and reads and indications decode one byte through ChannelConverter. When a live connection
 * exists, observe subscribes to indications and sends each payload through the same decoder as
 * parse. Otherwise it falls back to the base class's observe.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.util.ChannelConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BrightnessCharacteristic extends CharacteristicProxy<Integer> {
    public BrightnessCharacteristic(String address) {
        super(address);
    }

    @Override
    public Integer parse(ByteBuffer data) {
        return decodeValue(data);
    }

    public ByteBuffer encodeValue(Integer value) {
        ByteBuffer buffer = allocate(1);
        // Unboxing throws on a null value, and the byte cast keeps only the low 8 bits, so 255 is
        // sent as 0xFF and 256 wraps to 0.
        buffer.put((byte) (int) value);
        return buffer;
    }

    public Integer decodeValue(ByteBuffer buffer) {
        // Consumes exactly one byte at the current position, so the caller's buffer must be
        // positioned at the value.
        return ChannelConverter.unsignedByteToInt(buffer.get());
    }

    @Override
    public Observable<Integer> observe() {
        DeviceConnection connection = BleScanner.connectionFor(deviceAddress);

        // A null connection means no device is connected for this address, so the inherited
        // observation is used instead.
        if (connection != null) {
            // setupIndication emits one Observable of payloads, and the second flatMap flattens it
            // so each indication's byte array reaches decodeIndication.
            return connection.getConnection()
                    .flatMap(this::setupIndication)
                    .flatMap(BrightnessCharacteristic::asObservable)
                    .map(this::decodeIndication);
        } else {
            return super.observe();
        }
    }

    private Integer decodeIndication(byte[] data) {
        ByteBuffer buffer = allocate(data.length);
        buffer.put(data);
        AppUtils.logIncoming(getUuid(), buffer);
        // After the put, the position equals the limit because capacity is exactly data.length, so
        // without rewinding, decodeValue would underflow.
        buffer.position(0);
        return decodeValue(buffer);
    }

    /**
     * Identity adapter so a method reference matches the ObservableSource type that flatMap
     * expects.
     */
    private static ObservableSource<byte[]> asObservable(Observable<byte[]> o) {
        return o;
    }

    private ObservableSource<Observable<byte[]>> setupIndication(RxBleConnection c) {
        return c.setupIndication(getUuid());
    }

    @Override
    public UUID getUuid() {
        return LampUuids.STATE_CHARACTERISTIC;
    }

    @Override
    public ByteBuffer serialize(Integer value) {
        return encodeValue(value);
    }
}
