// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

import ej.annotation.Nullable;
import ej.bluetooth.listeners.ConnectionListener;
import ej.bluetooth.listeners.LocalServiceListener;
import ej.bluetooth.listeners.RemoteServiceListener;

/**
 * A connection from the adapter to itself: each send hands the peer's side to the listeners. Once
 * closed, every method returns false.
 */
public class BluetoothConnection {

	private final BluetoothAddress address;
	boolean closed;

	BluetoothConnection(BluetoothAddress address) {
		this.address = address;
	}

	public BluetoothAddress getAddress() {
		return this.address;
	}

	public boolean disconnect() {
		ConnectionListener listener = connectionListener();
		boolean wasOpen = !this.closed;
		this.closed = true;
		if (listener != null)
			listener.onDisconnected(this);
		return wasOpen;
	}

	public boolean discoverServices() {
		ConnectionListener listener = connectionListener();
		if (listener != null)
			for (BluetoothService service : BluetoothAdapter.getAdapter().services)
				listener.onDiscoveryResult(this, service);
		return !this.closed;
	}

	public boolean sendPairRequest() {
		ConnectionListener listener = connectionListener();
		if (listener != null)
			listener.onPairRequest(this);
		return !this.closed;
	}

	public boolean sendPairResponse(boolean accept) {
		ConnectionListener listener = connectionListener();
		if (listener != null)
			listener.onPairCompleted(this, accept);
		return !this.closed;
	}

	public boolean sendPasskeyResponse(boolean accept, int passkey) {
		return !this.closed;
	}

	public boolean sendReadRequest(BluetoothAttribute attribute) {
		LocalServiceListener listener = attribute.service.localListener;
		if (!this.closed && listener != null)
			listener.onReadRequest(this, attribute);
		return !this.closed;
	}

	public boolean sendWriteRequest(BluetoothAttribute attribute, byte[] value) {
		LocalServiceListener listener = attribute.service.localListener;
		if (!this.closed && listener != null)
			listener.onWriteRequest(this, attribute, value);
		return !this.closed;
	}

	/** A write that the peer does not answer; the loopback hands it to the peer as a write request. */
	public boolean sendWriteWithoutResponse(BluetoothAttribute attribute, byte[] value) {
		return sendWriteRequest(attribute, value);
	}

	public boolean sendReadResponse(BluetoothAttribute attribute, byte status, byte[] value) {
		RemoteServiceListener listener = attribute.service.remoteListener;
		if (!this.closed && listener != null)
			listener.onReadCompleted(this, attribute, status, value);
		return !this.closed;
	}

	public boolean sendWriteResponse(BluetoothAttribute attribute, byte status) {
		RemoteServiceListener listener = attribute.service.remoteListener;
		if (!this.closed && listener != null)
			listener.onWriteCompleted(this, attribute, status);
		return !this.closed;
	}

	public boolean sendPrepareWriteResponse(BluetoothAttribute attribute, byte status, byte[] value, int offset) {
		return !this.closed;
	}

	public boolean sendExecuteWriteResponse(BluetoothAttribute attribute, byte status) {
		return !this.closed;
	}

	public boolean sendNotification(BluetoothCharacteristic characteristic, byte[] value, boolean confirm) {
		return !this.closed;
	}

	/** The adapter's connection listener while this connection is open, else null. */
	@Nullable
	private ConnectionListener connectionListener() {
		return this.closed ? null : BluetoothAdapter.getAdapter().connectionListener;
	}
}
