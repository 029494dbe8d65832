/*
 * Registers a GATT service described by one packed byte array from a remote command client, then
 * replies with a status code and the handles given to the service and its attributes.
 * readRequestBody stores the array. writeResponseBody then builds a BluetoothServiceDefinition
 * from it, adds that definition through the adapter, and passes a handle array to the controller
 * along with the added service. Finally it serializes the array. The stored array is shared
 * between the two calls, so a request body must be read before a response is written.
 */
package ej.library.iot.rcommand.bluetooth.commands;

import ej.annotation.Nullable;
import ej.bluetooth.BluetoothAdapter;
import ej.bluetooth.BluetoothService;
import ej.bluetooth.BluetoothServiceDefinition;
import ej.bluetooth.BluetoothUuid;
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.IOException;

public class AddServiceEndpoint implements Endpoint {

	private static final byte ATTRIBUTE_TYPE_CHARACTERISTIC = 0;
	private static final byte ATTRIBUTE_TYPE_DESCRIPTOR = 1;

	/**
	 * The header holds the service UUID in bytes 0 to 15, the characteristic count at byte 16 and
	 * the descriptor count at byte 17.
	 */
	private static final int SERVICE_HEADER_SIZE = 18;
	/**
	 * In each attribute record the type is at byte 0, the UUID starts at byte 2, permissions are
	 * at byte 18 and properties at byte 19.
	 */
	private static final int ATTRIBUTE_SIZE = 20;

	private final BluetoothController controller;

	@Nullable
	private byte[] service;

	public AddServiceEndpoint(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public String getName() {
		return "bluetooth_add_service";
	}

	@Override
	public void readRequestBody(CommandReader reader) throws IOException {
		this.service = reader.readByteArray();
	}

	@Override
	public void writeResponseBody(CommandSender sender) throws IOException {
		byte[] service = this.service;
		assert service != null;

		// One slot is for the service and one is for each characteristic and descriptor; counts of
		// 2 and 1 give 4 handles and an 8-byte reply.
		int numHandles = 1 + service[16] + service[17]; // service, characteristics, descriptors
		short[] handles = new short[numHandles];

		BluetoothServiceDefinition serviceDefinition = createServiceDefinition();

		BluetoothService addedService = BluetoothAdapter.getAdapter().addService(serviceDefinition);
		// When the adapter returns null the controller is not called, so the reply carries
		// numHandles zero handles, because a new short array starts zeroed.
		if (addedService != null)
			this.controller.onServiceAdded(addedService, handles);

		byte[] handlesByteArray = new byte[numHandles * 2];

		// Each handle is written big-endian in two bytes, so 0x0102 becomes 0x01 followed by 0x02.
		for (int i = 0; i < numHandles; ++i) {
			handlesByteArray[i * 2] = (byte) (handles[i] >> 8);
			handlesByteArray[i * 2 + 1] = (byte) handles[i];
		}

		// The status is 0 when the service was added and 1 otherwise; the handle bytes follow in
		// both cases with the same length.
		sender.sendInt(addedService != null ? 0 : 1);
		sender.sendByteArray(handlesByteArray, 0, numHandles * 2);
	}

	private BluetoothServiceDefinition createServiceDefinition() {
		byte[] service = this.service;
		assert service != null;

		BluetoothUuid serviceUuid = new BluetoothUuid(service, 0);
		BluetoothServiceDefinition def = new BluetoothServiceDefinition(serviceUuid);
		int offset = SERVICE_HEADER_SIZE;

		// Walks the fixed 20-byte records after the header until the array ends; a 78-byte array
		// is 18 + 3 * 20, so it yields three records. Records whose type is neither 0 nor 1 are
		// skipped.
		while (offset < service.length) {
			int type = service[offset];
			BluetoothUuid uuid = new BluetoothUuid(service, offset + 2);
			int permissions = service[offset + 18];
			int properties = service[offset + 19];

			offset += ATTRIBUTE_SIZE;

			if (type == ATTRIBUTE_TYPE_CHARACTERISTIC)
				def.addCharacteristic(uuid, properties, permissions);
			else if (type == ATTRIBUTE_TYPE_DESCRIPTOR)
				def.addDescriptor(uuid, permissions);
		}

		return def;
	}
}
