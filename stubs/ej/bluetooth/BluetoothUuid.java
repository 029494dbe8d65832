// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

/**
 * A 16-byte UUID of a service or attribute.
 */
public class BluetoothUuid {

	private final byte[] bytes = new byte[16];

	public BluetoothUuid(byte[] buffer, int offset) {
		System.arraycopy(buffer, offset, this.bytes, 0, this.bytes.length);
	}

	public void getBytes(byte[] buffer, int offset) {
		System.arraycopy(this.bytes, 0, buffer, offset, this.bytes.length);
	}
}
