// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * A characteristic of a service, with its descriptors.
 */
public class BluetoothCharacteristic extends BluetoothAttribute {

	private final int properties;
	private final int permissions;
	final List<BluetoothDescriptor> descriptors = new ArrayList<>();

	BluetoothCharacteristic(BluetoothUuid uuid, int properties, int permissions) {
		super(uuid);
		this.properties = properties;
		this.permissions = permissions;
	}

	public int getProperties() {
		return this.properties;
	}

	public int getPermissions() {
		return this.permissions;
	}

	public int getNumDescriptors() {
		return this.descriptors.size();
	}

	public BluetoothDescriptor getDescriptor(int index) {
		return this.descriptors.get(index);
	}
}
