// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

/**
 * A descriptor of a characteristic.
 */
public class BluetoothDescriptor extends BluetoothAttribute {

	private final int permissions;

	BluetoothDescriptor(BluetoothUuid uuid, int permissions) {
		super(uuid);
		this.permissions = permissions;
	}

	public int getPermissions() {
		return this.permissions;
	}
}
