/*
 * Holds the UUIDs the proxies use. The services and the all-zero UUID are public, while the
 * characteristics are package-private for the proxies here. The lamp UUIDs share one base and
 * differ only in the last digit of the first group. The 0000xxxx-0000-1000-8000-00805F9B34FB
 * entries follow the Bluetooth base UUID form, with a 16-bit assigned number in the first group.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import java.util.UUID;

public class LampUuids {
    public static final UUID LAMP_SERVICE        = UUID.fromString("44092840-0567-11E6-B862-0002A5D5C51B");
    public static final UUID DFU_SERVICE         = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB");
    public static final UUID NIL_UUID            = UUID.fromString("00000000-0000-0000-0000-000000000000");

    /**
     * Carries the request writes and the indications used by AbstractLampProxy and ResponseProxy,
     * and is the UUID of VoidProxy.
     */
    static final UUID COMMAND_CHARACTERISTIC    = UUID.fromString("44092842-0567-11E6-B862-0002A5D5C51B");
    static final UUID NOTIFY_CHARACTERISTIC     = UUID.fromString("44092841-0567-11E6-B862-0002A5D5C51B");
    static final UUID WRITE_CHARACTERISTIC      = UUID.fromString("44092843-0567-11E6-B862-0002A5D5C51B");

    static final UUID STATE_CHARACTERISTIC      = UUID.fromString("44092844-0567-11E6-B862-0002A5D5C51B");
    /**
     * Shared by CommandProxy, LevelProxy, SceneProxy and ScheduleMapProxy, which differ only in
     * packet layout.
     */
    static final UUID SCENE_CHARACTERISTIC      = UUID.fromString("44092845-0567-11E6-B862-0002A5D5C51B");
    static final UUID SCHEDULE_CHARACTERISTIC   = UUID.fromString("44092846-0567-11E6-B862-0002A5D5C51B");
    /**
     * Read after the request/reply exchange by both ErrorLogProxy and EventLogProxy.
     */
    static final UUID ERROR_CHARACTERISTIC      = UUID.fromString("44092847-0567-11E6-B862-0002A5D5C51B");
    /**
     * Holds the packed key and unpair flag of PairProxy.
     */
    static final UUID PAIR_CHARACTERISTIC       = UUID.fromString("44092848-0567-11E6-B862-0002A5D5C51B");

    static final UUID BUTTONLESS_DFU_CHARACTERISTIC = UUID.fromString("8E400001-F315-4F60-9FB8-838830DAEA50");
    /**
     * Read as text by ShortTextProxy; HARDWARE_REVISION_CHARACTERISTIC is read by LongTextProxy.
     */
    static final UUID MODEL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
    static final UUID SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
    static final UUID HARDWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
    static final UUID SOFTWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
}
