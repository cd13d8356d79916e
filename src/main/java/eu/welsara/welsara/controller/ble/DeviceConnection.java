package eu.welsara.welsara.controller.ble;

import com.d.a.ad;
import com.d.a.ag;

import io.b.l_2;

/**
 * Holds two connections per lamp, both built at construction. One goes to the given address and
 * one to the address one higher.
 */
public class DeviceConnection {

    private String address;
    private l_2<ag> connection;
    private l_2<ag> pairedConnection;

    public DeviceConnection(ad client, String address) {
        this.address = address;
        // A malformed address makes the paired address fail to parse, and the constructor then
        // throws NumberFormatException.
        connection = client.a(address).a(false).b(1).c();
        // second connection to the MAC address one above the given one
        pairedConnection = client.a(MacAddress.nextAddress(address)).a(false).b(1).c();
    }

    public String getAddress() {
        return address;
    }

    public l_2<ag> getConnection() {
        return connection;
    }

    public l_2<ag> getPairedConnection() {
        return pairedConnection;
    }
}
