/*
 * Writes a value to an attribute on a connected peer, either as a write request or as a write
 * without response. The request carries the connection handle, the remote attribute handle, the
 * value bytes and a no-response flag in that order, and the attribute is resolved against the
 * connection's remote attributes.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.annotation.Nullable;
import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendWriteRequestEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private short attributeHandle;
	@Nullable
	private byte[] value;
	private boolean noResponse;

	public SendWriteRequestEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_send_write_request";
	}

	/**
	 * The boolean is read last and picks the kind of write; both handles keep their low 16 bits.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.attributeHandle = (short) reader.readInt();
		this.value = reader.readByteArray();
		this.noResponse = reader.readBoolean();
	}

	/**
	 * When noResponse is true, sendWriteWithoutResponse is used; otherwise sendWriteRequest is
	 * used. Either way its result gives 0, and an unresolved connection or attribute gives 1.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);
		BluetoothAttribute attribute = this.controller.getRemoteAttribute(conn, this.attributeHandle);
		byte[] value = this.value;
		assert value != null;

		if (conn != null && attribute != null && (this.noResponse ? conn.sendWriteWithoutResponse(attribute, value)
				: conn.sendWriteRequest(attribute, value)))
			sender.sendInt(0);
		else
			sender.sendInt(1);

	}

}
