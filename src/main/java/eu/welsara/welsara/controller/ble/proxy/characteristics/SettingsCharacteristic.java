/*
 * Encodes and decodes lamp settings on the notify characteristic. The layout is five single-byte
 * fields, a name through a StringProxy limited to 15, and four 4-byte alarm slots. Encoding writes
 * at most four alarms and fills empty slots with zeros, while decoding keeps only slots whose day
 * byte has its high bit set. LampStateCharacteristic also uses decodeSettings on gathered
 * notification bytes.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.controller.ble.proxy.StringProxy;
import eu.welsara.welsara.model.lamp.Alarm;
import eu.welsara.welsara.model.lamp.Settings;

import java.nio.ByteBuffer;
import java.util.UUID;

public class SettingsCharacteristic extends CharacteristicProxy<Settings> {

    private StringProxy stringSerializer = new StringProxy(null) {
        @Override
        public int getMaxLength() {
            return 15;
        }
    };

    public SettingsCharacteristic(String address) {
        super(address);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.NOTIFY_CHARACTERISTIC;
    }

    @Override
    public Settings parse(ByteBuffer data) {
        return decodeSettings(data);
    }

    @Override
    public ByteBuffer serialize(Settings value) {
        return encodeSettings(value);
    }

    public ByteBuffer encodeSettings(Settings settings) {
        // Capacity 36 must hold the 5 header bytes, the encoded name and 16 alarm bytes.
        ByteBuffer buffer = allocate(36);
        buffer.put((byte) settings.protocolVersion);
        buffer.put((byte) settings.initialScene);
        buffer.put((byte) settings.presenceDetection);
        buffer.put((byte) settings.clickDetection);
        buffer.put((byte) settings.defaultSceneId);
        buffer.put(stringSerializer.encode(settings.lampName).array());
        // Only the first four alarms are written, and any further alarms are dropped.
        for (int i = 0; i < 4; i++) {
            if (i < settings.alarms.size()) {
                Alarm alarm = settings.alarms.get(i);
                // The high bit marks an inactive alarm and the low bits carry the scene id, so an
                // inactive alarm for scene 5 is 0x85.
                buffer.put((byte) ((alarm.active ? 0 : 0x80) | alarm.sceneID));
                // The high bit on the day byte marks a used slot, and zero-filled slots have day
                // 0, so the decoder skips them.
                buffer.put((byte) (alarm.dayOfWeek | 0x80));
                buffer.put((byte) alarm.hour);
                buffer.put((byte) alarm.minute);
            } else buffer.put(new byte[] {0, 0, 0, 0});
        }
        return buffer;
    }

    public Settings decodeSettings(ByteBuffer buffer) {
        Settings settings = new Settings();
        settings.protocolVersion = buffer.get();
        // Any protocol version other than 1 yields null, and the remaining bytes are left unread.
        if (settings.protocolVersion != 1) return null;
        settings.initialScene = buffer.get();
        settings.presenceDetection = buffer.get();
        settings.clickDetection = buffer.get();
        settings.defaultSceneId = buffer.get();
        settings.lampName = stringSerializer.decode(buffer);
        for (int i = 0; i < 4; i++) {
            // A slot with fewer than 4 bytes left is skipped without reading, so truncated data
            // gives fewer alarms instead of an exception.
            if (buffer.remaining() < 4) continue;
            byte serializedActive = buffer.get();
            byte serializedDay = buffer.get();
            byte serializedHour = buffer.get();
            byte serializedMinute = buffer.get();
            // The high bit of the day byte marks a used alarm slot.
            if ((serializedDay & 0x80) == 0) continue;
            Alarm alarm = new Alarm();
            // Reverses the encoding: 0x85 gives active false and scene 5.
            alarm.active = (serializedActive & 0x80) == 0;
            alarm.sceneID = serializedActive & 0x7f;
            alarm.dayOfWeek = serializedDay & 0x7f;
            // Masks keep the hour in 0–31 and the minute in 0–63.
            alarm.hour = serializedHour & 0x1f;
            alarm.minute = serializedMinute & 0x3f;
            settings.alarms.add(alarm);
        }
        return settings;
    }
}
