/*
 * Replies to a passkey prompt on the connection named by a handle. The request carries the handle,
 * an accept flag and the passkey integer, and the connection's result becomes 0 for success or 1
 * for failure.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendPasskeyResponseEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private boolean accept;
	private int passkey;

	public SendPasskeyResponseEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_passkey_reply";
	}

	/**
	 * The reads follow the wire order of handle, accept flag, then passkey; only the handle is
	 * narrowed to 16 bits.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.accept = reader.readBoolean();
		this.passkey = reader.readInt();
	}

	/**
	 * The passkey is sent as received, even when accept is false; a handle that cannot be resolved
	 * gives 1 without sending.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);

		if (conn != null && conn.sendPasskeyResponse(this.accept, this.passkey))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
