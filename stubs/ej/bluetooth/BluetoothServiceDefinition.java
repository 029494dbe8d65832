// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a service to add: its characteristics, each with its descriptors.
 */
public class BluetoothServiceDefinition {

	final BluetoothUuid uuid;
	final List<BluetoothCharacteristic> characteristics = new ArrayList<>();

	public BluetoothServiceDefinition(BluetoothUuid uuid) {
		this.uuid = uuid;
	}

	public void addCharacteristic(BluetoothUuid uuid, int properties, int permissions) {
		this.characteristics.add(new BluetoothCharacteristic(uuid, properties, permissions));
	}

	public void addDescriptor(BluetoothUuid uuid, int permissions) {
		this.characteristics.get(this.characteristics.size() - 1).descriptors.add(new BluetoothDescriptor(uuid, permissions));
	}
}
