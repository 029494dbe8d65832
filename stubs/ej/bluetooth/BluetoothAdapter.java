// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

import ej.annotation.Nullable;
import ej.bluetooth.listeners.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Bluetooth adapter, whose connections link it to itself.
 */
public class BluetoothAdapter {

	private static final BluetoothAdapter ADAPTER = new BluetoothAdapter();

	final List<BluetoothService> services = new ArrayList<>();
	private final List<BluetoothConnection> connections = new ArrayList<>();
	@Nullable
	ConnectionListener connectionListener;
	private boolean enabled;

	public static BluetoothAdapter getAdapter() {
		return ADAPTER;
	}

	public boolean enable() {
		this.enabled = true;
		return true;
	}

	public void disable() {
		this.enabled = false;
		for (BluetoothConnection connection : this.connections)
			connection.closed = true;
		this.connections.clear();
		this.services.clear();
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
	}

	@Nullable
	public BluetoothService addService(BluetoothServiceDefinition definition) {
		if (!this.enabled)
			return null;
		BluetoothService service = new BluetoothService(definition);
		this.services.add(service);
		return service;
	}

	/**
	 * Ignores the advertisement data and returns only the enabled flag, whereas the library's
	 * adapter starts advertising that data over the radio.
	 */
	public boolean startAdvertising(byte[] advertisementData) {
		return this.enabled;
	}

	public boolean stopAdvertising() {
		return this.enabled;
	}

	public boolean stopScanning() {
		return this.enabled;
	}

	public boolean connect(BluetoothAddress address) {
		if (!this.enabled)
			return false;
		BluetoothConnection connection = new BluetoothConnection(address);
		this.connections.add(connection);
		ConnectionListener listener = this.connectionListener;
		if (listener != null)
			listener.onConnected(connection);
		return true;
	}
}
