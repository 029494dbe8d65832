/*
 * Starts a connection to a remote device whose address arrives in the request body, and answers 0
 * when the adapter's connect call returns true and 1 otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.annotation.Nullable;
import ej.bluetooth.BluetoothAdapter;
import ej.bluetooth.BluetoothAddress;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class ConnectEndpoint implements Endpoint {

	private static final byte ADDRESS_TYPE_PUBLIC = 0;

	@Nullable
	private byte[] deviceAddress;

	@Override
	public String getName() {
		return "bluetooth_connect";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.deviceAddress = reader.readByteArray();
	}

	/**
	 * Byte 0 chooses the address type: 0 means a public address and any other value a non-public
	 * one. The address bytes themselves are read from offset 1.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		byte[] deviceAddress = this.deviceAddress;
		assert deviceAddress != null;

		boolean publicAddress = deviceAddress[0] == ADDRESS_TYPE_PUBLIC;
		BluetoothAddress address = new BluetoothAddress(deviceAddress, 1, publicAddress);

		if (BluetoothAdapter.getAdapter().connect(address))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
