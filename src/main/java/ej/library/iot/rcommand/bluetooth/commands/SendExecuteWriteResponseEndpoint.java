/*
 * Answers a peer's execute-write on a local attribute. The request carries a connection handle, a
 * local attribute handle and a status, each sent as an integer. The controller resolves both
 * handles before the connection sends the response.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendExecuteWriteResponseEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private short attributeHandle;
	private byte status;

	public SendExecuteWriteResponseEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_send_execute_write_response";
	}

	/**
	 * The fields are read in wire order. The handles keep their low 16 bits and the status keeps
	 * its low byte, so 0x1FF becomes -1.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.attributeHandle = (short) reader.readInt();
		this.status = (byte) reader.readInt();
	}

	/**
	 * If either handle fails to resolve, or if sendExecuteWriteResponse returns false, the reply
	 * is 1; otherwise it is 0.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);
		BluetoothAttribute attribute = this.controller.getLocalAttribute(this.attributeHandle);

		if (conn != null && attribute != null && conn.sendExecuteWriteResponse(attribute, this.status))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
