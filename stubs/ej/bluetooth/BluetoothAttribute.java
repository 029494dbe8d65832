// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

/**
 * A characteristic or descriptor of a service.
 */
public abstract class BluetoothAttribute {

	private final BluetoothUuid uuid;
	/** Set when the service is built from its definition. */
	BluetoothService service;

	BluetoothAttribute(BluetoothUuid uuid) {
		this.uuid = uuid;
	}

	public BluetoothUuid getUuid() {
		return this.uuid;
	}
}
