// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth.listeners;

import ej.bluetooth.BluetoothConnection;
import ej.bluetooth.BluetoothService;

/**
 * Told of the adapter's connections and of what their peers ask or find.
 */
public interface ConnectionListener {

	void onConnected(BluetoothConnection connection);

	void onDisconnected(BluetoothConnection connection);

	void onPairRequest(BluetoothConnection connection);

	void onPairCompleted(BluetoothConnection connection, boolean success);

	void onPasskeyRequest(BluetoothConnection connection);

	void onDiscoveryResult(BluetoothConnection connection, BluetoothService service);
}
