/*
 * Stops advertising on the adapter and answers 0 when stopAdvertising returns true and 1
 * otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAdapter;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class StopAdvertisingEndpoint implements Endpoint {

	@Override
	public String getName() {
		return "bluetooth_stop_advertising";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Do nothing.
	}

	/**
	 * The request has no body, so this is the whole exchange.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		if (BluetoothAdapter.getAdapter().stopAdvertising())
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
