/*
 * Starts advertising with data bytes taken from the request, and answers 0 when the adapter
 * accepts them and 1 otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.annotation.Nullable;
import ej.bluetooth.BluetoothAdapter;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class StartAdvertisingEndpoint implements Endpoint {

	@Nullable
	private byte[] advertisementData;

	@Override
	public String getName() {
		return "bluetooth_start_advertising";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.advertisementData = reader.readByteArray();
	}

	/**
	 * The advertisement bytes are handed to startAdvertising as received; this endpoint does not
	 * check their length or layout.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		byte[] advertisementData = this.advertisementData;
		assert advertisementData != null;

		if (BluetoothAdapter.getAdapter().startAdvertising(advertisementData))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
