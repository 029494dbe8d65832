/*
 * Serves remote Bluetooth commands over standard input and output, one request at a time. Each
 * request is a command name followed by a body: the loop finds the endpoint registered under that
 * name, lets it read the body from the same stream, then has it write the reply and flushes. All
 * endpoints that take a controller share one BluetoothController, so handles and queued events
 * carry across commands. Input ending before a name stops the loop; an unknown name stops the
 * process with status 1.
 */
import ej.library.iot.rcommand.bluetooth.BluetoothController;
import ej.library.iot.rcommand.bluetooth.commands.*;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.synchronous.Endpoint;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the remote-command host's part: serves the 19 Bluetooth commands, reading each request (the
 * command name as readUTF reads it, then its body) from standard input and writing the reply to
 * standard output.
 */
public class CommandServer {

	public static void main(String[] args) throws IOException {
		BluetoothController controller = new BluetoothController();
		Endpoint[] endpoints = { new AddServiceEndpoint(controller), new ConnectEndpoint(),
				new DisableEndpoint(controller), new DisconnectEndpoint(controller), new EnableEndpoint(controller),
				new PollEventEndpoint(controller), new SendExecuteWriteResponseEndpoint(controller),
				new SendNotificationEndpoint(controller), new SendPairRequestEndpoint(controller),
				new SendPairResponseEndpoint(controller), new SendPasskeyResponseEndpoint(controller),
				new SendPrepareWriteResponseEndpoint(controller), new SendReadRequestEndpoint(controller),
				new SendReadResponseEndpoint(controller), new SendWriteRequestEndpoint(controller),
				new SendWriteResponseEndpoint(controller), new StartAdvertisingEndpoint(),
				new StopAdvertisingEndpoint(), new StopScanningEndpoint() };
		// Keyed by getName(), so each name read below must match one exactly; if two endpoints
		// shared a name, only the later one would stay.
		Map<String, Endpoint> endpointsByName = new HashMap<>();
		for (Endpoint endpoint : endpoints)
			endpointsByName.put(endpoint.getName(), endpoint);

		DataInputStream in = new DataInputStream(System.in);
		// The reader wraps the same DataInputStream, so the name and then the body are read in
		// order from one stream.
		CommandReader reader = new CommandReader(in);
		CommandSender sender = new CommandSender(System.out);
		while (true) {
			String name;
			try {
				name = in.readUTF();
			} catch (EOFException e) {
				// An end of input between commands is a normal stop; an end inside a body is not
				// caught here.
				return;
			}
			Endpoint endpoint = endpointsByName.get(name);
			if (endpoint == null) {
				System.err.println("Unknown command: " + name);
				System.exit(1);
			}
			endpoint.readRequestBody(reader);
			endpoint.writeResponseBody(sender);
			// The reply is flushed before the next name is read, so a client waiting on it is not
			// left blocked.
			System.out.flush();
		}
	}
}
