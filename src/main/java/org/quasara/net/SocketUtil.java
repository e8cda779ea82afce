/*
 * Static socket helpers: read an LF-terminated line one byte at a time, close sockets without
 * throwing, and read a fixed-size buffer. The connection classes call close_socket to drop sockets
 * they will not reuse.
 */
package org.quasara.net;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.quasara.util.Log;

public class SocketUtil {

	public static String readLineFromInputStream(InputStream is)
			throws IOException {

		StringBuffer result = new StringBuffer();
		try {
			int data = is.read();
			// Only LF ends the line, so a preceding CR stays in the result. End of stream (-1) is
			// caught by the check inside the loop.
			while ((char) data != '\n') {
				if (data == -1) {
					throw new IOException("Socket closed");
				}
				result.append((char) data);
				data = is.read();
			}
		} catch (IOException e) {
			Log.trace("If this is a timeout exception this is what I've received so far: +++"
					+ result + "+++");
			throw e;
		}

		return result.toString();
	}

	public static boolean close_socket(ServerSocket s) {

		if (s == null)
			return false;

		try {
			s.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	public static boolean close_socket(Socket s) {

		if (s == null) {

			return false;
		}
		try {
			s.close();

			return true;
		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}

	}

	public static byte[] read_buffer(Socket s, int length) throws IOException {

		byte[] buf = new byte[length];
		InputStream is = null;

		is = new BufferedInputStream(s.getInputStream());
		// readFully blocks until length bytes arrive, or throws EOFException if the stream ends
		// first. Closing the wrapper afterwards closes the socket's input stream, which also
		// closes the socket.
		new DataInputStream(is).readFully(buf);
		is.close();

		return buf;
	}
}
