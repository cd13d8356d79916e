/*
 * Builds write-only command frames for silent push lamp values. Each subclass supplies a Payload
 * whose api(), code() and optional data() feed Payload.encode, which serialize reaches through
 * encodePayload. A frame is a header byte, the api byte, the code byte, an optional two-byte tag
 * taken from id, then the data bytes. Reading fails with an error Single, and parsing yields null.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.UUID;

public abstract class BLEValueProxy<T extends BLEValueProxy.Payload> extends CharacteristicProxy<T> {
    public BLEValueProxy(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public Single<T> read() {
        return Single.error(new Throwable("Silent push commands have no reading functionality"));
    }

    @Override
    public ByteBuffer serialize(T payload) {
        return encodePayload(payload);
    }

    @Override
    public T parse(ByteBuffer bytes) {
        return decodePayload(bytes);
    }

    public ByteBuffer encodePayload(T payload) {
        return payload.encode();
    }

    public T decodePayload(ByteBuffer buffer) {
        return null;
    }

    @DoNotStrip
    public static abstract class Payload {
        public UUID id;

        abstract byte api();

        abstract byte code();

        ByteBuffer data() {
            return null;
        }

        /**
         * The length is 3, or 5 with an id, plus the data bytes. For example, api 2, code 3, one
         * data byte and no id give the four bytes A0 02 03 xx.
         */
        ByteBuffer encode() {
            int dataLength = 0;

            if (id != null) {
                dataLength += 5;
            } else {
                dataLength += 3;
            }

            ByteBuffer data = data();

            if (data != null) {
                // Subclasses return data already filled, with its position at the end. Rewinding
                // it makes remaining() and the later put(data) cover all of its content.
                data.position(0);
                dataLength += data.remaining();
            }

            ByteBuffer b = AppUtils.allocateLittleEndian(dataLength);

            b.put((byte) 0xA0); // Header
            b.put(api());

            byte code;

            if (id != null) {
                // Flag the code and append two bytes of the id
                code = (byte) (code() | (1 << 7));
                b.put(code);

                ByteBuffer keyBytes = ByteBuffer.allocate(16);
                // The default big-endian buffer holds the most significant long in bytes 0-7. So
                // key[10] comes from the low half of the UUID and key[3] from the high half.
                keyBytes.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
                byte[] key = keyBytes.array();
                b.put(key[10]);
                b.put(key[3]);
            } else {
                b.put(code());
            }

            if (data != null) {
                b.put(data);
            }

            return b;
        }
    }
}
