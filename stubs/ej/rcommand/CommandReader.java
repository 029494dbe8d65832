// Replacement for the ej.rcommand library: only the members that this project calls.
package ej.rcommand;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the values of a request body: big-endian ints, one-byte booleans and length-prefixed byte
 * arrays.
 */
public class CommandReader {

	private final DataInputStream in;

	public CommandReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public int readInt() throws IOException {
		return this.in.readInt();
	}

	public boolean readBoolean() throws IOException {
		return this.in.readBoolean();
	}

	public byte[] readByteArray() throws IOException {
		byte[] array = new byte[this.in.readInt()];
		this.in.readFully(array);
		return array;
	}
}
