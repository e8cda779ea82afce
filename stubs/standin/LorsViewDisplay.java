// Stands in for a LoRSView display: takes the line commands on a TCP port and prints each one.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/**
 * Every connection is read on its own thread; each line received is printed and kept in order.
 * Usage: LorsViewDisplay [PORT] (default 5240, 0 picks a free port).
 */
public class LorsViewDisplay {
	private final ServerSocket ss;
	private final List<String> lines = new Vector<String>();

	public LorsViewDisplay(int port) throws IOException {
		ss = new ServerSocket(port);
	}

	public int getPort() {
		return ss.getLocalPort();
	}

	/** The lines received so far, from every connection. */
	public List<String> getLines() {
		return lines;
	}

	/** Accepts on a daemon thread and returns. */
	public LorsViewDisplay start() {
		Thread t = new Thread(this::serve, "LoRSView display " + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		ss.close();
	}

	private void serve() {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				Thread t = new Thread(() -> read(s), "LoRSView connection " + s.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void read(Socket s) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
				System.out.println(line);
			}
		} catch (IOException e) {
			// connection dropped
		}
	}

	public static void main(String[] args) throws IOException {
		LorsViewDisplay d = new LorsViewDisplay(args.length > 0 ? Integer.parseInt(args[0]) : 5240);
		System.out.println("LoRSView display on port " + d.getPort());
		d.serve();
	}
}
