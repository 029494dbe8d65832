/*
 * Answers a peer's write to a local attribute with a status. The request carries a connection
 * handle, a local attribute handle and a status, and the controller resolves the handles before
 * the connection sends the response.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendWriteResponseEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private short attributeHandle;
	private byte status;

	public SendWriteResponseEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_send_write_response";
	}

	/**
	 * The handles keep their low 16 bits and the status its low byte, so 0x1FF becomes -1.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.attributeHandle = (short) reader.readInt();
		this.status = (byte) reader.readInt();
	}

	/**
	 * If either handle fails to resolve, or if sendWriteResponse returns false, the reply is 1;
	 * otherwise it is 0.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);
		BluetoothAttribute attribute = this.controller.getLocalAttribute(this.attributeHandle);

		if (conn != null && attribute != null && conn.sendWriteResponse(attribute, this.status))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
