// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth.listeners;

import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothConnection;

/**
 * Told of the peer's answers to the requests sent on the attributes of a discovered service.
 */
public interface RemoteServiceListener {

	void onReadCompleted(BluetoothConnection connection, BluetoothAttribute attribute, byte status, byte[] value);

	void onWriteCompleted(BluetoothConnection connection, BluetoothAttribute attribute, byte status);
}
