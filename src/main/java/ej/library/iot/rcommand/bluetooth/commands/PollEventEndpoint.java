/*
 * Passes the next event returned by the controller to the remote client; this request has no body.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class PollEventEndpoint implements Endpoint {

	private final BluetoothController controller;

	public PollEventEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_poll_event";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Do nothing.
	}

	/**
	 * A null from pollEvent is sent as an empty byte array, so the client always gets an array,
	 * and an empty one means no event was returned.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		byte[] event = this.controller.pollEvent();

		sender.sendByteArray(event != null ? event : new byte[0]);
	}

}
