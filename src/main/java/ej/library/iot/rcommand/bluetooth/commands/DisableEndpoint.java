/*
 * Turns the Bluetooth adapter off on request and then calls the controller's onAdapterDisabled, so
 * its view of the adapter follows the change.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAdapter;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class DisableEndpoint implements Endpoint {

	private final BluetoothController controller;

	public DisableEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_disable";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Do nothing.
	}

	/**
	 * The result of disable is not checked and nothing is sent, so the response body is empty and
	 * the controller is notified every time.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothAdapter.getAdapter().disable();
		this.controller.onAdapterDisabled();
	}

}
