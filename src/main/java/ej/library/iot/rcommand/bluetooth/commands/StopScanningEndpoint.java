/*
 * Stops scanning on the adapter and answers 0 when stopScanning returns true and 1 otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAdapter;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class StopScanningEndpoint implements Endpoint {

	@Override
	public String getName() {
		return "bluetooth_stop_scanning";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Do nothing.
	}

	/**
	 * The request has no body, so the result of stopScanning alone decides the reply.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		if (BluetoothAdapter.getAdapter().stopScanning())
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
