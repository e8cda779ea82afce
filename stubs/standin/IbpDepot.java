/* Stand-in for an IBP storage depot: allocations kept in memory, answering the request lines of org.quasara.ibp.IbpRequests in the form org.quasara.ibp.Connection reads. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpProtocol;
import org.quasara.net.BaseConnection;
import org.quasara.net.Request;
import org.quasara.net.RequestAttributeNames;
import org.quasara.util.LStoreRequests;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;

/**
 * java -cp "target/classes:target/lib/*" standin.IbpDepot PORT [resource ids, default 0]
 *
 * Capabilities are ibp://host:port/rid#key/wrmKey/READ|WRITE|MANAGE, host being the address the
 * client reached. Durations are seconds, -1 for no end. A read count that drops to 0 frees the
 * allocation. The NFU port, data port - 1, runs the weaver operation (opcode 1); with port 0 a
 * free pair is taken.
 */
public class IbpDepot implements IbpProtocol {
	private final int requestedPort;
	private final List<Integer> resources = new ArrayList<Integer>();
	private final Map<String, Stored> allocations = new HashMap<String, Stored>();
	private final SecureRandom random = new SecureRandom();
	private ServerSocket server, nfuServer;

	/** An allocation: its keys, data, counts, attributes and end time (ms, Long.MAX_VALUE for none). */
	private static class Stored {
		int rid, reliability, type, maxSize, size, readCount = 1, writeCount = 1;
		long expires;
		byte[] data = new byte[0];
		String readKey, writeKey, manageKey;
	}

	public IbpDepot(int port, int... rids) {
		this.requestedPort = port;
		for (int rid : rids)
			resources.add(rid);
		if (resources.isEmpty())
			resources.add(0);
	}

	/** Binds the data port (0 takes a free one) and the NFU port below it, and serves both on daemon threads. */
	public void start() throws IOException {
		for (int tries = 0; server == null; tries++) {
			nfuServer = new ServerSocket(requestedPort == 0 ? 0 : requestedPort - 1);
			try {
				server = new ServerSocket(nfuServer.getLocalPort() + 1);
			} catch (IOException e) {
				nfuServer.close();
				if (requestedPort != 0 || tries == 20)
					throw e;
			}
		}
		accept(server, false);
		accept(nfuServer, true);
	}

	private void accept(final ServerSocket listener, final boolean nfu) {
		Thread t = new Thread("IbpDepot:" + listener.getLocalPort()) {
			public void run() {
				while (!listener.isClosed()) {
					try {
						final Socket s = listener.accept();
						Thread h = new Thread("IbpDepot:" + listener.getLocalPort() + " client") {
							public void run() {
								if (nfu)
									serveNfu(s);
								else
									serve(s);
							}
						};
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		nfuServer.close();
	}

	/** 1 12 opcode nPara, then per parameter "ioType offset len dataLen" and dataLen bytes. */
	private void serveNfu(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] t = readLine(in).trim().split(" ");
			byte[][] params = new byte[Integer.parseInt(t[3])][];
			for (int i = 0; i < params.length; i++) {
				String[] p = readLine(in).trim().split(" ");
				byte[] data = new byte[Integer.parseInt(p[3])];
				in.readFully(data);
				params[i] = Arrays.copyOfRange(data, Integer.parseInt(p[1]), Integer.parseInt(p[1]) + Integer.parseInt(p[2]));
			}
			boolean weaver = Integer.parseInt(t[2]) == 1 && params.length == 1;
			out.write(((weaver ? IBP_OK : IBP_E_INVALID_CMD) + "\n").getBytes("US-ASCII"));
			out.flush();
			if (weaver)
				weave(new String(params[0], "US-ASCII"));
		} catch (IOException e) {
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * sliceId|lserverHost|lserverPort||parityWriteCap|0|paritySize|, then per term termReadCap|offset|length|:
	 * XORs the terms into a zero-padded parity, stores it and reports to the lserver.
	 */
	private void weave(String job) {
		String[] f = job.split("\\|");
		byte[] parity = new byte[Integer.parseInt(f[6])];
		int parityFailures = 0, sliceFailures = 0;
		Connection conn = new Connection();
		IbpTimer timer = new IbpTimer(60, 60);
		for (int i = 7; i + 2 < f.length; i += 3) {
			byte[] term = new byte[Integer.parseInt(f[i + 2])];
			try {
				int n = conn.load(new Capability(f[i]), timer, term, term.length, Long.parseLong(f[i + 1]));
				for (int b = 0; b < n && b < parity.length; b++)
					parity[b] ^= term[b];
			} catch (Exception e) {
				sliceFailures++;
			}
		}
		try {
			conn.store(new Capability(f[4]), timer, parity, parity.length);
		} catch (Exception e) {
			parityFailures++;
		}
		Request req = new Request();
		req.setRequest("report parity creation");
		req.addAttribute(RequestAttributeNames.ATTRIBUTE_PARITY_RESULT, f[0] + "|" + parityFailures + "|" + sliceFailures);
		req.addAttribute(RequestAttributeNames.ATTRIBUTE_LOGINID, "lstore_root");
		try {
			if (!LStoreRequests.statusOK(new Reporter(new InetSocketAddress(f[1], Integer.parseInt(f[2]))).send(req)))
				System.err.println("IbpDepot: the lserver refused the parity report " + f[0]);
		} catch (IOException e) {
			System.err.println("IbpDepot: could not report parity to " + f[1] + ":" + f[2] + ": " + e);
		}
	}

	private static class Reporter extends BaseConnection {
		private static final long serialVersionUID = 1L;

		Reporter(InetSocketAddress lserver) {
			super(lserver);
		}

		Request send(Request req) throws IOException {
			return sendRequest(req);
		}
	}

	private void serve(Socket s) {
		try {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				String reply;
				try {
					reply = handle(line.trim().split(" "), s, in, out);
				} catch (IBPException e) {
					reply = Integer.toString(e.getError());
				} catch (RuntimeException e) {
					reply = Integer.toString(IBP_E_BAD_FORMAT);
				}
				if (reply != null) {
					out.write((reply + "\n").getBytes("US-ASCII"));
					out.flush();
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** @return the status line to send, without its newline */
	private String handle(String[] t, Socket s, DataInputStream in, OutputStream out) throws IBPException, IOException {
		switch (Integer.parseInt(t[1])) {
		case IBP_ALLOCATE:
			return allocate(t, s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort());
		case IBP_STORE:
			return store(find(t[2], t[3], IBP_WRITECAP), -1, Integer.parseInt(t[4]), in, out);
		case IBP_WRITE:
			return store(find(t[2], t[3], IBP_WRITECAP), Integer.parseInt(t[4]), Integer.parseInt(t[5]), in, out);
		case IBP_LOAD:
			return load(find(t[2], t[3], IBP_READCAP), Long.parseLong(t[4]), Long.parseLong(t[5]), out);
		case IBP_MANAGE:
			return manage(t);
		case IBP_SEND:
			return send(t);
		default:
			throw new IBPException(IBP_E_INVALID_CMD);
		}
	}

	/** 1 1 rid rel type duration size timeout */
	private String allocate(String[] t, String hostPort) throws IBPException {
		// Any size is granted here, however much is already allocated, while a real IBP depot
		// refuses an allocation that its resource has no room for.
		Stored a = new Stored();
		a.rid = Integer.parseInt(t[2]);
		if (!resources.contains(a.rid))
			throw new IBPException(IBP_E_INVALID_RID);
		// Soft allocations here last, like hard ones, until they expire or their read count
		// reaches 0, whereas a real IBP depot may revoke soft allocations early to reclaim space.
		a.reliability = Integer.parseInt(t[3]);
		a.type = Integer.parseInt(t[4]);
		a.expires = expiry(Long.parseLong(t[5]));
		a.maxSize = Integer.parseInt(t[6]);
		String key = newKey();
		a.readKey = newKey();
		a.writeKey = newKey();
		a.manageKey = newKey();
		synchronized (allocations) {
			allocations.put(key, a);
		}
		String cap = "ibp://" + hostPort + "/" + a.rid + "#" + key + "/";
		return IBP_OK + " " + cap + a.readKey + "/READ " + cap + a.writeKey + "/WRITE " + cap + a.manageKey + "/MANAGE";
	}

	/** Appends (offset -1) or writes at offset size bytes, after a go-ahead. */
	private String store(Stored a, int offset, int size, DataInputStream in, OutputStream out) throws IBPException, IOException {
		synchronized (a) {
			int at = offset < 0 ? a.size : offset;
			if (at > a.size || at + size > a.maxSize)
				throw new IBPException(IBP_E_WOULD_EXCEED_LIMIT);
			out.write((IBP_OK + "\n").getBytes("US-ASCII"));
			out.flush();
			if (a.data.length < at + size)
				a.data = Arrays.copyOf(a.data, at + size);
			in.readFully(a.data, at, size);
			a.size = Math.max(a.size, at + size);
		}
		return IBP_OK + " " + size;
	}

	/** The status line, then the bytes from offset, up to size of them; null as both are sent. */
	private String load(Stored a, long offset, long size, OutputStream out) throws IBPException, IOException {
		synchronized (a) {
			if (offset > a.size)
				throw new IBPException(IBP_E_INV_PAR_SIZE);
			int n = (int) Math.min(size, a.size - offset);
			out.write((IBP_OK + " " + n + "\n").getBytes("US-ASCII"));
			out.write(a.data, (int) offset, n);
			out.flush();
		}
		return null;
	}

	/** 0 9 key manageKey cmd captype [size time rel] timeout */
	private String manage(String[] t) throws IBPException {
		Stored a = find(t[2], t[3], IBP_MANAGECAP);
		int captype = Integer.parseInt(t[5]);
		synchronized (a) {
			switch (Integer.parseInt(t[4])) {
			case IBP_PROBE:
				long left = a.expires == Long.MAX_VALUE ? -1 : (a.expires - System.currentTimeMillis()) / 1000;
				return IBP_OK + " " + a.readCount + " " + a.writeCount + " " + a.size + " " + a.maxSize + " " + left + " "
						+ a.reliability + " " + a.type;
			case IBP_INCR:
				if (captype == IBP_READCAP)
					a.readCount++;
				else
					a.writeCount++;
				break;
			case IBP_DECR:
				if (captype != IBP_READCAP)
					a.writeCount--;
				else if (--a.readCount <= 0) {
					synchronized (allocations) {
						allocations.remove(t[2]);
					}
				}
				break;
			case IBP_CHNG:
				int maxSize = Integer.parseInt(t[6]);
				if (maxSize > 0) {
					if (maxSize < a.size)
						throw new IBPException(IBP_E_WOULD_DAMAGE_DATA);
					// The new maximum is accepted without comparing it with the resource's free
					// space, which a real IBP depot does before it enlarges an allocation.
					a.maxSize = maxSize;
				}
				long duration = Long.parseLong(t[7]);
				if (duration != 0)
					a.expires = expiry(duration);
				if (Integer.parseInt(t[8]) > 0)
					a.reliability = Integer.parseInt(t[8]);
				break;
			default:
				throw new IBPException(IBP_E_INVALID_CMD);
			}
		}
		return Integer.toString(IBP_OK);
	}

	/** 0 5 srcKey dstCap srcReadKey offset size srcSync dstSync dstTimeout: stores the bytes to dstCap. */
	private String send(String[] t) throws IBPException {
		Stored a = find(t[2], t[4], IBP_READCAP);
		long offset = Long.parseLong(t[5]);
		byte[] data;
		synchronized (a) {
			if (offset > a.size)
				throw new IBPException(IBP_E_INV_PAR_SIZE);
			data = Arrays.copyOfRange(a.data, (int) offset, (int) Math.min(a.size, offset + Long.parseLong(t[6])));
		}
		try {
			IbpTimer timer = new IbpTimer(Integer.parseInt(t[9]), Integer.parseInt(t[8]));
			return IBP_OK + " " + new Connection().store(new Capability(t[3]), timer, data, data.length);
		} catch (URISyntaxException e) {
			throw new IBPException(IBP_E_WRONG_CAP_FORMAT);
		}
	}

	private Stored find(String key, String wrmKey, int captype) throws IBPException {
		Stored a;
		synchronized (allocations) {
			a = allocations.get(key);
			if (a != null && a.expires < System.currentTimeMillis()) {
				allocations.remove(key);
				a = null;
			}
		}
		if (a == null)
			throw new IBPException(IBP_E_CAP_NOT_FOUND);
		String expected = captype == IBP_READCAP ? a.readKey : captype == IBP_WRITECAP ? a.writeKey : a.manageKey;
		if (!expected.equals(wrmKey))
			throw new IBPException(captype == IBP_READCAP ? IBP_E_CAP_NOT_READ : captype == IBP_WRITECAP ? IBP_E_CAP_NOT_WRITE : IBP_E_CAP_NOT_MANAGE);
		return a;
	}

	private static long expiry(long seconds) {
		return seconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000;
	}

	private synchronized String newKey() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				return line.length() == 0 ? null : line.toString();
			line.append((char) c);
		}
		return line.toString();
	}

	public static void main(String[] args) throws IOException {
		int[] rids = new int[args.length - 1];
		for (int i = 1; i < args.length; i++)
			rids[i - 1] = Integer.parseInt(args[i]);
		IbpDepot depot = new IbpDepot(Integer.parseInt(args[0]), rids);
		depot.start();
		System.out.println("IBP depot on port " + depot.getPort() + " (NFU " + (depot.getPort() - 1) + "), resources " + depot.resources);
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
