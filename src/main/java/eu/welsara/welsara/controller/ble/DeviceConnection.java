/*
 * Holds the shared connection streams for one device address and for the address one above it.
 */
package eu.welsara.welsara.controller.ble;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;

public class DeviceConnection {

    private String address;
    private Observable<RxBleConnection> connection;
    private Observable<RxBleConnection> pairedConnection;

    public DeviceConnection(RxBleClient client, String address) {
        this.address = address;
        // replay(1).refCount() shares one link: it connects on the first subscription, gives later
        // subscribers the current connection, and disposes the connection when the last subscriber
        // leaves. The constructor itself opens nothing.
        connection = client.getBleDevice(address).establishConnection(false).replay(1).refCount();
        // second connection to the MAC address one above the given one
        pairedConnection = client.getBleDevice(MacAddress.nextAddress(address)).establishConnection(false).replay(1).refCount();
    }

    public String getAddress() {
        return address;
    }

    public Observable<RxBleConnection> getConnection() {
        return connection;
    }

    public Observable<RxBleConnection> getPairedConnection() {
        return pairedConnection;
    }
}
