// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

import ej.annotation.Nullable;
import ej.bluetooth.listeners.LocalServiceListener;
import ej.bluetooth.listeners.RemoteServiceListener;

import java.util.List;

/**
 * A service added to the adapter, which the peer discovers too.
 */
public class BluetoothService {

	private final BluetoothUuid uuid;
	private final List<BluetoothCharacteristic> characteristics;
	@Nullable
	LocalServiceListener localListener;
	@Nullable
	RemoteServiceListener remoteListener;

	BluetoothService(BluetoothServiceDefinition definition) {
		this.uuid = definition.uuid;
		this.characteristics = definition.characteristics;
		for (BluetoothCharacteristic characteristic : this.characteristics) {
			characteristic.service = this;
			for (BluetoothDescriptor descriptor : characteristic.descriptors)
				descriptor.service = this;
		}
	}

	public BluetoothUuid getUuid() {
		return this.uuid;
	}

	public int getNumCharacteristics() {
		return this.characteristics.size();
	}

	public BluetoothCharacteristic getCharacteristic(int index) {
		return this.characteristics.get(index);
	}

	public void setLocalListener(LocalServiceListener listener) {
		this.localListener = listener;
	}

	public void setRemoteListener(RemoteServiceListener listener) {
		this.remoteListener = listener;
	}
}
