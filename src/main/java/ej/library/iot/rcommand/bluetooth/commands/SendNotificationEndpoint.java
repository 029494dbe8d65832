/*
 * Sends a notification, or an indication when confirm is set, of a value from a local
 * characteristic to a connected peer. The request carries a connection handle, a local attribute
 * handle, the value bytes and the confirm flag in that order, and the controller resolves both
 * handles when the response is written.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.annotation.Nullable;
import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothCharacteristic;
import ej.bluetooth.BluetoothConnection;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class SendNotificationEndpoint implements Endpoint {

	private final BluetoothController controller;
	private short connHandle;
	private short attributeHandle;
	@Nullable
	private byte[] value;
	private boolean confirm;

	public SendNotificationEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_send_notification";
	}

	/**
	 * The order of these reads must match the wire order; each integer handle keeps only its low
	 * 16 bits.
	 */
	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.connHandle = (short) reader.readInt();
		this.attributeHandle = (short) reader.readInt();
		this.value = reader.readByteArray();
		this.confirm = reader.readBoolean();
	}

	/**
	 * The resolved attribute must be a BluetoothCharacteristic, so a handle that names another
	 * kind of attribute is answered with 1 without sending anything. The value and the confirm
	 * flag are passed through unchanged.
	 */
	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		BluetoothConnection conn = this.controller.getConnection(this.connHandle);
		BluetoothAttribute attribute = this.controller.getLocalAttribute(this.attributeHandle);
		byte[] value = this.value;
		assert value != null;

		if (conn != null && attribute != null && attribute instanceof BluetoothCharacteristic
				&& conn.sendNotification((BluetoothCharacteristic) attribute, value, this.confirm))
			sender.sendInt(0);
		else
			sender.sendInt(1);
	}

}
