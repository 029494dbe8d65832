/*
 * Answers a peer's pairing request on the connection named by a handle. The request carries the
 * handle and an accept flag, and the reply is 0 when sendPairResponse returns true and 1
 * otherwise.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendPairResponseEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private boolean accept;

	public SendPairResponseEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_pair_reply";
	}

	/**
	 * The handle must be read before the accept flag because that is their order on the wire; the
	 * handle keeps its low 16 bits.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.accept = reader.readBoolean();
	}

	/**
	 * If the handle cannot be resolved, the reply is 1 and no pairing response is sent.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);

		if (conn != null && conn.sendPairResponse(this.accept))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
