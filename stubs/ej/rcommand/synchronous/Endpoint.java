// Replacement for the ej.rcommand library: only the members that this project calls.
package ej.rcommand.synchronous;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.IOException;

/**
 * A command that a remote client calls by name: it reads the request body, then writes the reply.
 */
public interface Endpoint {

	String getName();

	void readRequestBody(CommandReader reader) throws IOException;

	void writeResponseBody(CommandSender sender) throws IOException;
}
