// Replacement for the ej.rcommand library: only the members that this project calls.
package ej.rcommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the values of a reply body as {@link CommandReader} reads them back.
 */
public class CommandSender {

	private final DataOutputStream out;

	public CommandSender(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	public void sendInt(int value) throws IOException {
		this.out.writeInt(value);
	}

	public void sendByteArray(byte[] array) throws IOException {
		sendByteArray(array, 0, array.length);
	}

	public void sendByteArray(byte[] array, int offset, int length) throws IOException {
		this.out.writeInt(length);
		this.out.write(array, offset, length);
	}
}
