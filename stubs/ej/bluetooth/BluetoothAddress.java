// Stand-in for the device's Bluetooth stack: no radio, its peer is a loopback to itself.
package ej.bluetooth;

/**
 * A 6-byte device address, public or not.
 */
public class BluetoothAddress {

	private final byte[] bytes = new byte[6];
	private final boolean isPublic;

	public BluetoothAddress(byte[] buffer, int offset, boolean isPublic) {
		System.arraycopy(buffer, offset, this.bytes, 0, this.bytes.length);
		this.isPublic = isPublic;
	}

	public boolean isPublic() {
		return this.isPublic;
	}

	public void getBytes(byte[] buffer, int offset) {
		System.arraycopy(this.bytes, 0, buffer, offset, this.bytes.length);
	}
}
