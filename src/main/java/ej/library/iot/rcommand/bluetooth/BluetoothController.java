package ej.library.iot.rcommand.bluetooth;

import ej.annotation.Nullable;
import ej.bluetooth.BluetoothAdapter;
import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothCharacteristic;
import ej.bluetooth.BluetoothConnection;
import ej.bluetooth.BluetoothDescriptor;
import ej.bluetooth.BluetoothService;
import ej.bluetooth.listeners.ConnectionListener;
import ej.bluetooth.listeners.LocalServiceListener;
import ej.bluetooth.listeners.RemoteServiceListener;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Numbers the connections and attributes that the remote client names by 16-bit handles, and
 * queues the adapter's events for bluetooth_poll_event. Each event is a byte array, numbers
 * big-endian: byte 0 the event type, bytes 1-2 the connection's handle, then the rest that the
 * type's constant gives.
 */
public class BluetoothController implements ConnectionListener, LocalServiceListener, RemoteServiceListener {

	/** Byte 3 the address type (0 public, 1 other), bytes 4-9 the address. */
	static final byte EVENT_CONNECTED = 0;
	/** Nothing more. */
	static final byte EVENT_DISCONNECTED = 1;
	/** Nothing more. */
	static final byte EVENT_PAIR_REQUEST = 2;
	/** Byte 3 success (1 or 0). */
	static final byte EVENT_PAIR_COMPLETED = 3;
	/** Nothing more. */
	static final byte EVENT_PASSKEY_REQUEST = 4;
	/**
	 * From byte 3 the service in bluetooth_add_service's request layout, then its handles as
	 * bluetooth_add_service replies them (2 bytes each, the service's first).
	 */
	static final byte EVENT_DISCOVERY_RESULT = 5;
	/** Bytes 3-4 the attribute's handle. */
	static final byte EVENT_READ_REQUEST = 6;
	/** Bytes 3-4 the attribute's handle, the value from byte 5. */
	static final byte EVENT_WRITE_REQUEST = 7;
	/** Bytes 3-4 the attribute's handle, bytes 5-8 the offset, the value from byte 9. */
	static final byte EVENT_PREPARE_WRITE_REQUEST = 8;
	/** Bytes 3-4 the attribute's handle, byte 5 execute (1 or 0). */
	static final byte EVENT_EXECUTE_WRITE_REQUEST = 9;
	/** Bytes 3-4 the attribute's handle, byte 5 the status, the value from byte 6. */
	static final byte EVENT_READ_COMPLETED = 10;
	/** Bytes 3-4 the attribute's handle, byte 5 the status. */
	static final byte EVENT_WRITE_COMPLETED = 11;

	private static final byte ATTRIBUTE_TYPE_CHARACTERISTIC = 0;
	private static final byte ATTRIBUTE_TYPE_DESCRIPTOR = 1;
	private static final int UUID_SIZE = 16;

	private final Map<Short, BluetoothConnection> connections = new HashMap<>();
	private final Map<Short, BluetoothAttribute> localAttributes = new HashMap<>();
	/**
	 * Per connection, the handles of the attributes discovered on it. An entry exists from
	 * onConnected until onDisconnected, and onDiscoveryResult drops results for a connection
	 * without one.
	 */
	private final Map<BluetoothConnection, Map<Short, BluetoothAttribute>> remoteAttributes = new HashMap<>();
	private final Queue<byte[]> events = new ArrayDeque<>();
	/**
	 * One counter for connections, services and attributes. It starts at 1 so that 0 is left for
	 * handleOf's "none". As a short it goes from 32767 to -32768, which events carry as the bytes
	 * 0x80 0x00.
	 */
	private short nextHandle = 1;

	/**
	 * Registers for connection events; until this runs, no connection is numbered.
	 */
	public synchronized void onAdapterEnabled() {
		BluetoothAdapter.getAdapter().setConnectionListener(this);
	}

	/**
	 * Forgets every handle and queued event but keeps nextHandle, so handles given after this
	 * differ from the ones forgotten.
	 */
	public synchronized void onAdapterDisabled() {
		this.connections.clear();
		this.localAttributes.clear();
		this.remoteAttributes.clear();
		this.events.clear();
	}

	/**
	 * handles must hold 1 + the attribute count: handles[0] is the service's, the rest follow
	 * attributesOf order. The local listener makes requests on these attributes arrive at
	 * onReadRequest and the like.
	 */
	public synchronized void onServiceAdded(BluetoothService service, short[] handles) {
		addHandles(attributesOf(service), handles, this.localAttributes);
		service.setLocalListener(this);
	}

	@Nullable
	public synchronized BluetoothConnection getConnection(short handle) {
		return this.connections.get(handle);
	}

	@Nullable
	public synchronized BluetoothAttribute getLocalAttribute(short handle) {
		return this.localAttributes.get(handle);
	}

	@Nullable
	public synchronized BluetoothAttribute getRemoteAttribute(@Nullable BluetoothConnection connection, short handle) {
		// A null or forgotten connection has no map, which gives null.
		Map<Short, BluetoothAttribute> attributes = this.remoteAttributes.get(connection);
		return attributes != null ? attributes.get(handle) : null;
	}

	@Nullable
	public synchronized byte[] pollEvent() {
		// Oldest event first; null when none is queued.
		return this.events.poll();
	}

	@Override
	public synchronized void onConnected(BluetoothConnection connection) {
		// The connection is numbered before the event is built, because addEvent looks its handle
		// up in connections.
		short handle = this.nextHandle++;
		this.connections.put(handle, connection);
		// The map must exist before discoverServices, since onDiscoveryResult drops results for a
		// connection without one.
		this.remoteAttributes.put(connection, new HashMap<Short, BluetoothAttribute>());
		byte[] event = addEvent(EVENT_CONNECTED, connection, 7).put((byte) (connection.getAddress().isPublic() ? 0 : 1))
				.array();
		// Fills bytes 4-9 of the event already queued. The array is the buffer's own, so writing
		// it here changes the queued event.
		connection.getAddress().getBytes(event, 4);
		// A listener called back on this thread from discoverServices re-enters the lock, as Java
		// monitors are reentrant.
		connection.discoverServices();
	}

	@Override
	public synchronized void onDisconnected(BluetoothConnection connection) {
		// Queued before the connection is forgotten, so the event still carries its handle rather
		// than 0.
		addEvent(EVENT_DISCONNECTED, connection, 0);
		this.connections.values().remove(connection);
		this.remoteAttributes.remove(connection);
	}

	@Override
	public synchronized void onPairRequest(BluetoothConnection connection) {
		addEvent(EVENT_PAIR_REQUEST, connection, 0);
	}

	@Override
	public synchronized void onPairCompleted(BluetoothConnection connection, boolean success) {
		addEvent(EVENT_PAIR_COMPLETED, connection, 1).put((byte) (success ? 1 : 0));
	}

	@Override
	public synchronized void onPasskeyRequest(BluetoothConnection connection) {
		addEvent(EVENT_PASSKEY_REQUEST, connection, 0);
	}

	@Override
	public synchronized void onDiscoveryResult(BluetoothConnection connection, BluetoothService service) {
		Map<Short, BluetoothAttribute> remoteAttributes = this.remoteAttributes.get(connection);
		if (remoteAttributes == null)
			return; // forgotten since: nothing can name this connection any more
		List<BluetoothAttribute> attributes = attributesOf(service);
		short[] handles = new short[1 + attributes.size()];
		addHandles(attributes, handles, remoteAttributes);

		// Worked size: one characteristic with one descriptor gives 16 + 2 + 2 * 20 + 3 * 2 = 64
		// bytes after the header.
		ByteBuffer event = addEvent(EVENT_DISCOVERY_RESULT, connection,
				UUID_SIZE + 2 + attributes.size() * (4 + UUID_SIZE) + handles.length * 2);
		// One buffer serves every UUID; put copies its bytes into the event.
		byte[] uuid = new byte[UUID_SIZE];
		service.getUuid().getBytes(uuid, 0);
		// The counts are cast to one byte each, keeping only their low 8 bits.
		event.put(uuid).put((byte) service.getNumCharacteristics())
				.put((byte) (attributes.size() - service.getNumCharacteristics()));
		for (BluetoothAttribute attribute : attributes) {
			attribute.getUuid().getBytes(uuid, 0);
			if (attribute instanceof BluetoothCharacteristic) {
				BluetoothCharacteristic characteristic = (BluetoothCharacteristic) attribute;
				event.put(ATTRIBUTE_TYPE_CHARACTERISTIC).put((byte) 0).put(uuid).put((byte) characteristic.getPermissions())
						.put((byte) characteristic.getProperties());
			} else
				event.put(ATTRIBUTE_TYPE_DESCRIPTOR).put((byte) 0).put(uuid)
						.put((byte) ((BluetoothDescriptor) attribute).getPermissions()).put((byte) 0);
		}
		for (short handle : handles)
			event.putShort(handle);
		// Read and write completions on this service then arrive at onReadCompleted and
		// onWriteCompleted.
		service.setRemoteListener(this);
	}

	@Override
	public synchronized void onReadRequest(BluetoothConnection connection, BluetoothAttribute attribute) {
		// A peer's request names one of this side's attributes, so the handle comes from
		// localAttributes; an unknown attribute gives 0.
		addEvent(EVENT_READ_REQUEST, connection, 2).putShort(handleOf(this.localAttributes, attribute));
	}

	@Override
	public synchronized void onWriteRequest(BluetoothConnection connection, BluetoothAttribute attribute, byte[] value) {
		addEvent(EVENT_WRITE_REQUEST, connection, 2 + value.length).putShort(handleOf(this.localAttributes, attribute))
				.put(value);
	}

	@Override
	public synchronized void onPrepareWriteRequest(BluetoothConnection connection, BluetoothAttribute attribute,
			byte[] value, int offset) {
		addEvent(EVENT_PREPARE_WRITE_REQUEST, connection, 6 + value.length)
				.putShort(handleOf(this.localAttributes, attribute)).putInt(offset).put(value);
	}

	@Override
	public synchronized void onExecuteWriteRequest(BluetoothConnection connection, BluetoothAttribute attribute,
			boolean execute) {
		addEvent(EVENT_EXECUTE_WRITE_REQUEST, connection, 3).putShort(handleOf(this.localAttributes, attribute))
				.put((byte) (execute ? 1 : 0));
	}

	@Override
	public synchronized void onReadCompleted(BluetoothConnection connection, BluetoothAttribute attribute, byte status,
			byte[] value) {
		// Completions name an attribute discovered on this connection. After a disconnect the map
		// is gone and the handle is 0.
		addEvent(EVENT_READ_COMPLETED, connection, 3 + value.length)
				.putShort(handleOf(this.remoteAttributes.get(connection), attribute)).put(status).put(value);
	}

	@Override
	public synchronized void onWriteCompleted(BluetoothConnection connection, BluetoothAttribute attribute,
			byte status) {
		addEvent(EVENT_WRITE_COMPLETED, connection, 3)
				.putShort(handleOf(this.remoteAttributes.get(connection), attribute)).put(status);
	}

	/**
	 * Queues an event of the given type with the connection's handle, and returns it positioned at
	 * byte 3, where the given number of bytes remain to be put.
	 */
	private ByteBuffer addEvent(byte type, BluetoothConnection connection, int size) {
		// The queued array is the buffer's backing array, so the caller's puts after this return
		// still land in the queued event. Callers hold the lock. A connection without a handle is
		// written as 0.
		ByteBuffer event = ByteBuffer.allocate(3 + size);
		event.put(type).putShort(handleOf(this.connections, connection));
		this.events.add(event.array());
		return event;
	}

	/**
	 * Gives handles[0] (the service) and then each attribute a new handle, and keeps the attributes
	 * in the given map by their handles.
	 */
	private void addHandles(List<BluetoothAttribute> attributes, short[] handles,
			Map<Short, BluetoothAttribute> attributesByHandle) {
		// handles must be at least one longer than attributes.
		handles[0] = this.nextHandle++;
		for (int i = 0; i < attributes.size(); i++) {
			handles[i + 1] = this.nextHandle++;
			attributesByHandle.put(handles[i + 1], attributes.get(i));
		}
	}

	/** A service's attributes in the order of bluetooth_add_service's records. */
	private static List<BluetoothAttribute> attributesOf(BluetoothService service) {
		List<BluetoothAttribute> attributes = new ArrayList<>();
		for (int i = 0; i < service.getNumCharacteristics(); i++) {
			BluetoothCharacteristic characteristic = service.getCharacteristic(i);
			attributes.add(characteristic);
			for (int j = 0; j < characteristic.getNumDescriptors(); j++)
				attributes.add(characteristic.getDescriptor(j));
		}
		return attributes;
	}

	/** The handle under which the map holds the value, or 0 if it holds it under none. */
	private static <T> short handleOf(@Nullable Map<Short, T> map, T value) {
		// Linear scan comparing by identity, not equals.
		if (map != null)
			for (Map.Entry<Short, T> entry : map.entrySet())
				if (entry.getValue() == value)
					return entry.getKey();
		return 0;
	}
}
