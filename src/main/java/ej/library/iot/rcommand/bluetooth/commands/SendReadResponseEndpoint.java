/*
 * Answers a peer's read of a local attribute with a status and a value. The request carries the
 * connection handle, the local attribute handle, the status and the value bytes in that order, and
 * the controller resolves both handles before sendReadResponse is called.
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

public class SendReadResponseEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private short attributeHandle;
	private byte status;
	@Nullable
	private byte[] value;

	public SendReadResponseEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_send_read_response";
	}

	/**
	 * The status keeps its low byte, so 0x1FF becomes -1, while both handles keep their low 16
	 * bits.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.attributeHandle = (short) reader.readInt();
		this.status = (byte) reader.readInt();
		this.value = reader.readByteArray();
	}

	/**
	 * The value is sent unchanged. The reply is 1 when either handle does not resolve or the send
	 * returns false, and 0 otherwise.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);
		BluetoothAttribute attribute = this.controller.getLocalAttribute(this.attributeHandle);
		byte[] value = this.value;
		assert value != null;

		if (conn != null && attribute != null && conn.sendReadResponse(attribute, this.status, value))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
