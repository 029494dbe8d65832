// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth.listeners;

import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothConnection;

/**
 * Told of the requests that a peer makes on the attributes of a service added to the adapter.
 */
public interface LocalServiceListener {

	void onReadRequest(BluetoothConnection connection, BluetoothAttribute attribute);

	void onWriteRequest(BluetoothConnection connection, BluetoothAttribute attribute, byte[] value);

	void onPrepareWriteRequest(BluetoothConnection connection, BluetoothAttribute attribute, byte[] value, int offset);

	void onExecuteWriteRequest(BluetoothConnection connection, BluetoothAttribute attribute, boolean execute);
}
