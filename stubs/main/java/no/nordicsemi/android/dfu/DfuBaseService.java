/*
 * Stand-in for the Nordic DFU library's DfuBaseService (its support-library release is not
 * served). onHandleIntent transfers the firmware zip named by the intent to the target device
 * over GATT and reports each step to the registered listeners. Its own small protocol, on the
 * DFU service (FE59): the control point (8EC90001) takes "start" (1, size as a little-endian
 * int), the packet characteristic (8EC90002) the zip in 20-byte writes, and the control point
 * "execute" (3), which the device answers with the write's status.
 */
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class DfuBaseService extends IntentService {
    public static final UUID DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    public static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final int CHUNK = 20;
    private static final int ERROR_DEVICE_DISCONNECTED = 4096;
    private static final int ERROR_FILE_IO_EXCEPTION = 4098;
    private static final int ERROR_SERVICE_NOT_FOUND = 4102;
    private static final int ERROR_REMOTE = 8192;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    protected abstract Class<? extends Activity> getNotificationTarget();

    /** Events of the GATT link: connection state, discovery, write status. */
    private static final class Link extends BluetoothGattCallback {
        final BlockingQueue<int[]> events = new ArrayBlockingQueue<>(64);

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            events.offer(new int[] {0, status, newState});
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            events.offer(new int[] {1, status});
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            events.offer(new int[] {2, status});
        }

        int[] next(int kind) throws InterruptedException {
            for (int[] event = events.poll(10, TimeUnit.SECONDS); event != null; event = events.poll(10, TimeUnit.SECONDS)) {
                if (event[0] == kind) return event;
                if (event[0] == 0 && event[2] != BluetoothProfile.STATE_CONNECTED) return null;
            }
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static boolean write(BluetoothGatt gatt, Link link, BluetoothGattCharacteristic c, byte[] value) throws InterruptedException {
        c.setValue(value);
        if (!gatt.writeCharacteristic(c)) return false;
        int[] event = link.next(2);
        return event != null && event[1] == BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS");
        // Only the URI extra is read; the library also takes the firmware as a file path or
        // resource id in their own extras.
        Uri file = intent.getParcelableExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI");
        for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDeviceConnecting(address);
        byte[] firmware;
        try (InputStream in = "file".equals(file.getScheme()) ? new FileInputStream(file.getPath())
                : getContentResolver().openInputStream(file)) {
            firmware = read(in);
        } catch (Exception e) {
            error(address, ERROR_FILE_IO_EXCEPTION, e.getMessage());
            return;
        }
        Link link = new Link();
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, link);
        try {
            if (link.next(0) == null) {
                error(address, ERROR_DEVICE_DISCONNECTED, "Not connected");
                return;
            }
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDeviceConnected(address);
            gatt.discoverServices();
            BluetoothGattService service = link.next(1) == null ? null : gatt.getService(DFU_SERVICE);
            if (service == null || service.getCharacteristic(CONTROL_POINT) == null || service.getCharacteristic(PACKET) == null) {
                error(address, ERROR_SERVICE_NOT_FOUND, "DFU service not found");
                return;
            }
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDfuProcessStarting(address);
            BluetoothGattCharacteristic control = service.getCharacteristic(CONTROL_POINT);
            BluetoothGattCharacteristic packet = service.getCharacteristic(PACKET);
            byte[] start = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putInt(firmware.length).array();
            if (!write(gatt, link, control, start)) {
                error(address, ERROR_REMOTE, "Start refused");
                return;
            }
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDfuProcessStarted(address);
            int lastPercent = -1;
            for (int offset = 0; offset < firmware.length; offset += CHUNK) {
                byte[] chunk = Arrays.copyOfRange(firmware, offset, Math.min(offset + CHUNK, firmware.length));
                if (!write(gatt, link, packet, chunk)) {
                    error(address, ERROR_DEVICE_DISCONNECTED, "Transfer broken");
                    return;
                }
                int percent = (int) ((offset + chunk.length) * 100L / firmware.length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    // Speeds are always zero and the firmware always counts as part 1 of 1, where
                    // the library reports measured speeds and parts.
                    for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onProgressChanged(address, percent, 0f, 0f, 1, 1);
                }
            }
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onFirmwareValidating(address);
            if (!write(gatt, link, control, new byte[] {3})) {
                error(address, ERROR_REMOTE, "Firmware refused");
                return;
            }
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDeviceDisconnecting(address);
            gatt.disconnect();
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDeviceDisconnected(address);
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDfuCompleted(address);
        } catch (InterruptedException e) {
            // Aborting happens only when the worker thread is interrupted, where the library
            // aborts on the abort broadcast sent through its controller.
            for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onDfuAborted(address);
        } finally {
            gatt.close();
        }
    }

    private static void error(String address, int error, String message) {
        for (DfuProgressListener l : DfuServiceListenerHelper.listeners) l.onError(address, error, 1, message);
    }
}
