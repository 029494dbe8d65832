/*
 * Starts pairing on the connection named by a handle in the request, and answers 0 when
 * sendPairRequest returns true and 1 otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendPairRequestEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;

	public SendPairRequestEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_pair";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Only the low 16 bits of the integer are kept as the connection handle.
		this.connHandle = (short) reader.readInt();
	}

	/**
	 * An unknown handle gives a null connection, which is answered with 1 without sending a pair
	 * request.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);

		if (conn != null && conn.sendPairRequest())
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
