/*
 * Closes a connection chosen by a handle in the request. The controller maps the handle to a
 * BluetoothConnection, and the reply is 0 when disconnect returns true and 1 otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class DisconnectEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;

	public DisconnectEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_disconnect";
	}

	/**
	 * Only the low 16 bits of the integer are kept, so 0x10005 becomes handle 5.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
	}

	/**
	 * A handle the controller cannot resolve gives a null connection, which is answered with 1
	 * without calling disconnect.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);

		if (conn != null && conn.disconnect())
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}
}
