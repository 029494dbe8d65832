/*
 * Drives each command endpoint through in-memory streams, with requests and replies joined as
 * example/CommandServer.java joins them: the call helper encodes the request fields, lets the
 * endpoint read them and returns the reply bytes. Every test gets a fresh BluetoothController, but
 * the adapter is one static instance, so each test turns it off afterwards. The adapter's
 * connections loop back to itself, so every send becomes a listener call on the same controller,
 * and the tests check the event that poll then dequeues. Each handle number in the assertions
 * follows from the controller's single counter, which starts at 1.
 */
package ej.library.iot.rcommand.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ej.bluetooth.BluetoothAdapter;
import ej.bluetooth.BluetoothAttribute;
import ej.bluetooth.BluetoothCharacteristic;
import ej.bluetooth.BluetoothConnection;
import ej.bluetooth.BluetoothDescriptor;
import ej.library.iot.rcommand.bluetooth.commands.AddServiceEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.ConnectEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.DisableEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.DisconnectEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.EnableEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.PollEventEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendExecuteWriteResponseEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendNotificationEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendPairRequestEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendPairResponseEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendPasskeyResponseEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendPrepareWriteResponseEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendReadRequestEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendReadResponseEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendWriteRequestEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.SendWriteResponseEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.StartAdvertisingEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.StopAdvertisingEndpoint;
import ej.library.iot.rcommand.bluetooth.commands.StopScanningEndpoint;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the commands through their endpoints, one controller and the stand-in adapter, as
 * example/CommandServer.java joins them.
 */
public class BluetoothCommandsTest {

	/**
	 * A reply that is only the 4-byte big-endian status, 0 here; FAILED carries 1, which the tests
	 * expect when the adapter is off, a handle names nothing usable or the connection is closed.
	 */
	private static final byte[] OK = { 0, 0, 0, 0 };
	private static final byte[] FAILED = { 0, 0, 0, 1 };
	/** Address type 0 (public), then the 6 address bytes. */
	private static final byte[] ADDRESS = { 0, 1, 2, 3, 4, 5, 6 };
	/** One characteristic (permissions 1, properties 2) and its descriptor (permissions 3). */
	private static final byte[] SERVICE = ByteBuffer.allocate(58).put(uuid(0x10)).put((byte) 1).put((byte) 1)
			.put((byte) 0).put((byte) 0).put(uuid(0x20)).put((byte) 1).put((byte) 2)
			.put((byte) 1).put((byte) 0).put(uuid(0x30)).put((byte) 3).put((byte) 0).array();

	// The handles that connected() leaves: one counter gives the local service and its two
	// attributes 1 to 3, the connection 4, and the discovered service and attributes 5 to 7.
	private static final int LOCAL_CHARACTERISTIC = 2;
	private static final int LOCAL_DESCRIPTOR = 3;
	private static final int CONNECTION = 4;
	/**
	 * The discovered copy of the local characteristic: the loopback discovers the adapter's own
	 * service objects, so handles 6 and 2 name one BluetoothCharacteristic.
	 */
	private static final int REMOTE_CHARACTERISTIC = 6;

	/**
	 * New for each test, so its counter restarts at 1; onAdapterEnabled sets it as the adapter's
	 * connection listener, so a test must enable before connecting for this controller to hear
	 * events.
	 */
	private final BluetoothController controller = new BluetoothController();

	@After
	public void turnAdapterOff() {
		// Runs even when a test fails, closing connections and dropping services so the shared
		// adapter carries none into the next test.
		BluetoothAdapter.getAdapter().disable();
	}

	@Test
	public void enableMakesTheControllerHearConnections() throws IOException {
		assertArrayEquals(OK, call(new EnableEndpoint(this.controller)));
		call(new ConnectEndpoint(), ADDRESS);
		// Connection handle 1, as no service took handles first; then address type 0 and the six
		// address bytes. No discovery event follows, since the adapter has no services.
		assertArrayEquals(new byte[] { BluetoothController.EVENT_CONNECTED, 0, 1, 0, 1, 2, 3, 4, 5, 6 }, poll());
	}

	@Test
	public void disableForgetsHandlesAndEvents() throws IOException {
		connected();
		call(new SendPairRequestEndpoint(this.controller), CONNECTION);
		// The disable command replies with no bytes at all, not even a status.
		assertArrayEquals(new byte[0], call(new DisableEndpoint(this.controller)));
		// Handles 4 and 2 are forgotten, and the pair-request event queued above is dropped with
		// them.
		assertNull(this.controller.getConnection((short) CONNECTION));
		assertNull(this.controller.getLocalAttribute((short) LOCAL_CHARACTERISTIC));
		assertArrayEquals(new byte[0], poll());
	}

	@Test
	public void startAdvertising() throws IOException {
		enable();
		assertArrayEquals(OK, call(new StartAdvertisingEndpoint(), new byte[] { 2, 1, 6 }));
	}

	@Test
	public void stopAdvertising() throws IOException {
		enable();
		assertArrayEquals(OK, call(new StopAdvertisingEndpoint()));
	}

	@Test
	public void stopScanning() throws IOException {
		enable();
		assertArrayEquals(OK, call(new StopScanningEndpoint()));
	}

	@Test
	public void addServiceRepliesItsHandles() throws IOException {
		enable();
		// Status 0, then the handles as a byte array: length 6, then service 1, characteristic 2
		// and descriptor 3 as 2-byte values.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 6, 0, 1, 0, 2, 0, 3 },
				call(new AddServiceEndpoint(this.controller), SERVICE));
		assertTrue(this.controller.getLocalAttribute((short) LOCAL_CHARACTERISTIC) instanceof BluetoothCharacteristic);
		assertTrue(this.controller.getLocalAttribute((short) LOCAL_DESCRIPTOR) instanceof BluetoothDescriptor);
	}

	@Test
	public void connectQueuesConnectedThenDiscoveryResult() throws IOException {
		enable();
		call(new AddServiceEndpoint(this.controller), SERVICE);
		assertArrayEquals(OK, call(new ConnectEndpoint(), ADDRESS));
		assertArrayEquals(new byte[] { BluetoothController.EVENT_CONNECTED, 0, 4, 0, 1, 2, 3, 4, 5, 6 }, poll());
		// The discovery event repeats SERVICE byte for byte, since the controller writes the
		// request's layout, followed by the new handles 5, 6 and 7 for the service, characteristic
		// and descriptor.
		assertArrayEquals(ByteBuffer.allocate(3 + SERVICE.length + 6).put(BluetoothController.EVENT_DISCOVERY_RESULT)
				.putShort((short) 4).put(SERVICE).putShort((short) 5).putShort((short) 6).putShort((short) 7).array(),
				poll());
	}

	@Test
	public void disconnect() throws IOException {
		connected();
		assertArrayEquals(OK, call(new DisconnectEndpoint(this.controller), CONNECTION));
		// Queued before the controller drops the connection, so it still carries handle 4.
		assertArrayEquals(new byte[] { BluetoothController.EVENT_DISCONNECTED, 0, CONNECTION }, poll());
		assertNull(this.controller.getConnection((short) CONNECTION));
	}

	@Test
	public void pair() throws IOException {
		connected();
		assertArrayEquals(OK, call(new SendPairRequestEndpoint(this.controller), CONNECTION));
		assertArrayEquals(new byte[] { BluetoothController.EVENT_PAIR_REQUEST, 0, CONNECTION }, poll());
	}

	@Test
	public void pairReply() throws IOException {
		connected();
		// The boolean goes as one byte; true comes back as success 1 in the pair-completed event.
		assertArrayEquals(OK, call(new SendPairResponseEndpoint(this.controller), CONNECTION, true));
		assertArrayEquals(new byte[] { BluetoothController.EVENT_PAIR_COMPLETED, 0, CONNECTION, 1 }, poll());
	}

	@Test
	public void passkeyReply() throws IOException {
		connected();
		// The loopback's passkey response only reports whether the connection is open, so no event
		// is queued.
		assertArrayEquals(OK, call(new SendPasskeyResponseEndpoint(this.controller), CONNECTION, true, 123456));
	}

	@Test
	public void sendReadRequestQueuesItOnTheLocalHandle() throws IOException {
		connected();
		// Sent on remote handle 6; the loopback raises it on the local side, so the event names
		// local handle 2.
		assertArrayEquals(OK, call(new SendReadRequestEndpoint(this.controller), CONNECTION, REMOTE_CHARACTERISTIC));
		assertArrayEquals(new byte[] { BluetoothController.EVENT_READ_REQUEST, 0, CONNECTION, 0, LOCAL_CHARACTERISTIC },
				poll());
	}

	@Test
	public void sendWriteRequestQueuesItOnTheLocalHandle() throws IOException {
		connected();
		assertArrayEquals(OK, call(new SendWriteRequestEndpoint(this.controller), CONNECTION, REMOTE_CHARACTERISTIC,
				new byte[] { 9, 8 }, false));
		assertArrayEquals(
				new byte[] { BluetoothController.EVENT_WRITE_REQUEST, 0, CONNECTION, 0, LOCAL_CHARACTERISTIC, 9, 8 },
				poll());
	}

	@Test
	public void sendReadResponseQueuesReadCompletedOnTheRemoteHandle() throws IOException {
		connected();
		// Answered on local handle 2 with status 5 and value 9; the controller finds the attribute
		// in this connection's remote map and reports it under 6.
		assertArrayEquals(OK, call(new SendReadResponseEndpoint(this.controller), CONNECTION, LOCAL_CHARACTERISTIC, 5,
				new byte[] { 9 }));
		assertArrayEquals(
				new byte[] { BluetoothController.EVENT_READ_COMPLETED, 0, CONNECTION, 0, REMOTE_CHARACTERISTIC, 5, 9 },
				poll());
	}

	@Test
	public void sendWriteResponseQueuesWriteCompletedOnTheRemoteHandle() throws IOException {
		connected();
		assertArrayEquals(OK,
				call(new SendWriteResponseEndpoint(this.controller), CONNECTION, LOCAL_CHARACTERISTIC, 5));
		assertArrayEquals(
				new byte[] { BluetoothController.EVENT_WRITE_COMPLETED, 0, CONNECTION, 0, REMOTE_CHARACTERISTIC, 5 },
				poll());
	}

	@Test
	public void sendPrepareWriteResponse() throws IOException {
		connected();
		// No event follows: the loopback's prepare-write, execute-write and notification sends
		// only return whether the connection is open.
		assertArrayEquals(OK, call(new SendPrepareWriteResponseEndpoint(this.controller), CONNECTION,
				LOCAL_CHARACTERISTIC, 0, new byte[] { 9 }, 0));
	}

	@Test
	public void sendExecuteWriteResponse() throws IOException {
		connected();
		assertArrayEquals(OK,
				call(new SendExecuteWriteResponseEndpoint(this.controller), CONNECTION, LOCAL_CHARACTERISTIC, 0));
	}

	@Test
	public void sendNotification() throws IOException {
		connected();
		assertArrayEquals(OK, call(new SendNotificationEndpoint(this.controller), CONNECTION, LOCAL_CHARACTERISTIC,
				new byte[] { 9 }, true));
	}

	@Test
	public void pollEventGivesTheOldestEventThenAnEmptyArray() throws IOException {
		enable();
		// An empty queue still gives the 4-byte length, so poll returns an empty array.
		assertArrayEquals(new byte[0], poll());
		call(new ConnectEndpoint(), ADDRESS);
		call(new SendPairRequestEndpoint(this.controller), 1);
		// The raw reply: a 4-byte length of 10, then the oldest event, the connected one.
		assertArrayEquals(new byte[] { 0, 0, 0, 10, BluetoothController.EVENT_CONNECTED, 0, 1, 0, 1, 2, 3, 4, 5, 6 },
				call(new PollEventEndpoint(this.controller)));
		assertArrayEquals(new byte[] { BluetoothController.EVENT_PAIR_REQUEST, 0, 1 }, poll());
		assertArrayEquals(new byte[0], poll());
	}

	@Test
	public void addServiceFailsWhileOffAndSkipsRecordsOfOtherTypes() throws IOException {
		// Adapter off: status 1, yet still a 6-byte handle array, all zeros, one 2-byte slot for
		// each of SERVICE's three entries.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0 },
				call(new AddServiceEndpoint(this.controller), SERVICE));

		enable();
		// The header counts one characteristic and no descriptors; the first record has type 2 and
		// is passed over, so the type-0 record after it becomes the characteristic.
		byte[] service = ByteBuffer.allocate(58).put(uuid(0x10)).put((byte) 1).put((byte) 0).put((byte) 2)
				.put((byte) 0).put(uuid(0x40)).putShort((short) 0).put((byte) 0).put((byte) 0).put(uuid(0x20))
				.putShort((short) 0).array();
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 4, 0, 1, 0, 2 },
				call(new AddServiceEndpoint(this.controller), service));
		BluetoothAttribute characteristic = this.controller.getLocalAttribute((short) 2);
		assertNotNull(characteristic);
		byte[] uuid = new byte[16];
		characteristic.getUuid().getBytes(uuid, 0);
		// The characteristic carries the second record's UUID, which shows that the first record
		// was skipped.
		assertArrayEquals(uuid(0x20), uuid);
	}

	@Test
	public void connectFailsWhileOffAndTakesANonZeroTypeAsNotPublic() throws IOException {
		// Adapter off: connect returns false before making a connection, giving status 1.
		assertArrayEquals(FAILED, call(new ConnectEndpoint(), ADDRESS));

		enable();
		// Address type 2 is not 0, so the address counts as not public and the event shows 1 at
		// byte 3.
		assertArrayEquals(OK, call(new ConnectEndpoint(), new byte[] { 2, 1, 2, 3, 4, 5, 6 }));
		assertArrayEquals(new byte[] { BluetoothController.EVENT_CONNECTED, 0, 1, 1, 1, 2, 3, 4, 5, 6 }, poll());
	}

	@Test
	public void connectionCommandsFailOnUnknownOrClosedConnections() throws IOException {
		connected();
		assertArrayEquals(FAILED, call(new DisconnectEndpoint(this.controller), 99));

		// Disables the adapter directly rather than by command, so the controller still maps
		// handle 4, but that connection is closed and every send on it returns false.
		BluetoothAdapter.getAdapter().disable();
		assertNotNull(this.controller.getConnection((short) CONNECTION));
		assertArrayEquals(FAILED, call(new SendPairRequestEndpoint(this.controller), CONNECTION));
	}

	@Test
	public void requestsFailOnLocalHandlesAndOnOtherConnectionsHandles() throws IOException {
		connected();
		call(new ConnectEndpoint(), ADDRESS); // connection 8, its discovered characteristic 10
		// Handle 2 is a local attribute, absent from connection 4's remote map.
		assertArrayEquals(FAILED,
				call(new SendReadRequestEndpoint(this.controller), CONNECTION, LOCAL_CHARACTERISTIC));
		// Handle 10 is in connection 8's map, not connection 4's.
		assertArrayEquals(FAILED,
				call(new SendWriteRequestEndpoint(this.controller), CONNECTION, 10, new byte[] { 9 }, false));
		assertArrayEquals(OK, call(new SendWriteRequestEndpoint(this.controller), 8, 10, new byte[] { 9 }, false));
	}

	@Test
	public void notificationFailsOnADescriptor() throws IOException {
		connected();
		// Handle 3 is a descriptor, and sendNotification takes only a characteristic.
		assertArrayEquals(FAILED,
				call(new SendNotificationEndpoint(this.controller), CONNECTION, LOCAL_DESCRIPTOR, new byte[] { 9 }, true));
	}

	@Test
	public void layoutsOfEventsThatTheLoopbackNeverSends() throws IOException {
		connected();
		BluetoothConnection connection = this.controller.getConnection((short) CONNECTION);
		BluetoothAttribute characteristic = this.controller.getLocalAttribute((short) LOCAL_CHARACTERISTIC);
		assertNotNull(connection);
		assertNotNull(characteristic);

		// Calls the listener methods directly, as no loopback send raises these events.
		this.controller.onPasskeyRequest(connection);
		assertArrayEquals(new byte[] { BluetoothController.EVENT_PASSKEY_REQUEST, 0, CONNECTION }, poll());
		// The offset 0x01020304 appears big-endian as bytes 1, 2, 3, 4, before the value 9.
		this.controller.onPrepareWriteRequest(connection, characteristic, new byte[] { 9 }, 0x01020304);
		assertArrayEquals(new byte[] { BluetoothController.EVENT_PREPARE_WRITE_REQUEST, 0, CONNECTION, 0,
				LOCAL_CHARACTERISTIC, 1, 2, 3, 4, 9 }, poll());
		this.controller.onExecuteWriteRequest(connection, characteristic, true);
		assertArrayEquals(
				new byte[] { BluetoothController.EVENT_EXECUTE_WRITE_REQUEST, 0, CONNECTION, 0, LOCAL_CHARACTERISTIC, 1 },
				poll());
	}

	/** Enables the adapter, adds SERVICE and connects, leaving no event queued. */
	private void connected() throws IOException {
		enable();
		call(new AddServiceEndpoint(this.controller), SERVICE);
		call(new ConnectEndpoint(), ADDRESS);
		// Drains the connected event and the one discovery result for SERVICE.
		poll();
		poll();
	}

	private void enable() throws IOException {
		call(new EnableEndpoint(this.controller));
	}

	private byte[] poll() throws IOException {
		byte[] reply = call(new PollEventEndpoint(this.controller));
		// Drops the first 4 bytes, the event's length, leaving the event itself.
		return Arrays.copyOfRange(reply, 4, reply.length);
	}

	/** Sends the request fields (int, boolean or byte array) to the endpoint and returns its reply. */
	private static byte[] call(Endpoint endpoint, Object... fields) throws IOException {
		// Integers go as 4-byte big-endian ints (handles too, though the controller keeps them as
		// shorts), booleans as one byte; anything else is cast to byte[] and sent as a 4-byte
		// length then its bytes, so another type throws ClassCastException.
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(request);
		for (Object field : fields)
			if (field instanceof Integer)
				out.writeInt((Integer) field);
			else if (field instanceof Boolean)
				out.writeBoolean((Boolean) field);
			else {
				out.writeInt(((byte[]) field).length);
				out.write((byte[]) field);
			}
		// The whole request is read before the reply is written, the same order CommandServer
		// uses.
		endpoint.readRequestBody(new CommandReader(new ByteArrayInputStream(request.toByteArray())));
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		endpoint.writeResponseBody(new CommandSender(reply));
		return reply.toByteArray();
	}

	private static byte[] uuid(int fill) {
		// All 16 bytes hold the fill value, so each UUID in a test is easy to tell apart.
		byte[] uuid = new byte[16];
		Arrays.fill(uuid, (byte) fill);
		return uuid;
	}
}
