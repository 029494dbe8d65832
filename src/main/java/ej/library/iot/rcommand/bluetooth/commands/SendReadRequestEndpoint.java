/*
 * Sends a read request for an attribute on a connected peer. The request carries a connection
 * handle and an attribute handle, and the attribute is looked up among the remote attributes of
 * that connection, not the local table.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendReadRequestEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private short attributeHandle;

	public SendReadRequestEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_send_read_request";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		// Both handles keep only the low 16 bits of the integers read.
		this.connHandle = (short) reader.readInt();
		this.attributeHandle = (short) reader.readInt();
	}

	/**
	 * The remote lookup is given the connection as resolved, which may be null. The reply is 1
	 * when the connection or the attribute is null or the send returns false, and 0 otherwise.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);
		BluetoothAttribute attribute = this.controller.getRemoteAttribute(conn, this.attributeHandle);

		if (conn != null && attribute != null && conn.sendReadRequest(attribute))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
