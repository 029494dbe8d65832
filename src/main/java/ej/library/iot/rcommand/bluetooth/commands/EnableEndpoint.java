/*
 * Turns the Bluetooth adapter on and reports the outcome as 0 for success or 1 for failure.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAdapter;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class EnableEndpoint implements Endpoint {

	private final BluetoothController controller;

	public EnableEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_enable";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Do nothing.
	}

	/**
	 * The controller's onAdapterEnabled runs only after enable returns true, and it runs before
	 * the status is sent; a failed enable leaves the controller untouched.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		if (BluetoothAdapter.getAdapter().enable()) {
			this.controller.onAdapterEnabled();
			sender.sendInt(0);
		} else
			sender.sendInt(1);
	}

}
