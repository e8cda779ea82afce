package org.quasara.ibp;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to IBP depots with the request lines of IbpRequests. Every reply starts with a status line
 * whose first token is IBP_OK or a negative IbpProtocol error code, followed by the values of the
 * command: ALLOCATE gives the read, write and manage capabilities, LOAD the byte count (then the
 * bytes), STORE and WRITE first a bare "1" (send the bytes) and then the count stored, SEND the count
 * copied, and MANAGE PROBE "read-count write-count current-size max-size seconds-left reliability type".
 * A failed connection or a broken exchange is IBP_E_CONNECTION or IBP_E_GENERIC.
 * With persistent connections, a socket per depot is kept open between calls.
 */
public class Connection implements IbpConnector {
	private static final int CHUNK = 64 * 1024;

	private final boolean persistent;
	private final Map<InetSocketAddress, Socket> idle = new HashMap<InetSocketAddress, Socket>();

	public Connection() {
		this(false);
	}

	public Connection(boolean persistent) {
		this.persistent = persistent;
	}

	public SetOfCapabilities allocate(Depot depot, int rid, long max_size, IbpAttributes attrib) throws IBPException {
		return allocate(depot, rid, DEFAULT_SOCKET_TIMEOUT, max_size, attrib);
	}

	/** timeout (s) is what every caller passes as d */
	public SetOfCapabilities allocate(Depot depot, int rid, int timeout, long allocation_size, IbpAttributes attrib) throws IBPException {
		Socket s = open(depot.getHost(), depot.getPort(), timeout);
		boolean broken = true;
		try {
			String[] reply = command(s, IbpRequests.getAllocateRequest(timeout, rid, allocation_size, attrib));
			broken = false;
			return new SetOfCapabilities(new Capability(reply[1]), new Capability(reply[2]), new Capability(reply[3]));
		} catch (URISyntaxException e) {
			throw new IBPException(IbpProtocol.IBP_E_WRONG_CAP_FORMAT);
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_GENERIC);
		} finally {
			release(s, broken);
		}
	}

	public int store(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, int bufSize) throws IBPException {
		return send(cap, timer, IbpRequests.getStoreRequest(cap.getKey(), cap.getWRMKey(), bufSize, timer.clientTimeout), buf, null, bufSize, 0);
	}

	/** Stores bufSize bytes of the file, starting at offset in the file. */
	public int store(Capability cap, IbpProtocol.IbpTimer timer, SyncFile buf, int bufSize, long offset) throws IBPException {
		return send(cap, timer, IbpRequests.getStoreRequest(cap.getKey(), cap.getWRMKey(), bufSize, timer.clientTimeout), null, buf, bufSize, offset);
	}

	/** Writes readSize bytes of buf at bufOffset in the allocation. */
	public int write(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, int readSize, int bufOffset) throws IBPException {
		return send(cap, timer, IbpRequests.getWriteRequest(cap.getKey(), cap.getWRMKey(), bufOffset, readSize, timer.clientTimeout), buf, null, readSize, 0);
	}

	/** Callers pass the size before the offset in the allocation, as IbpRequests does. */
	public int load(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, long readSize, long offset) throws IBPException {
		return receive(cap, timer, readSize, offset, buf, null, 0);
	}

	public int load(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, long readSize, long offset, int load_options) throws IBPException {
		return load(cap, timer, buf, readSize, offset);
	}

	/** Loads readSize bytes from the start of the allocation into the file at offset. */
	public int load(Capability cap, IbpProtocol.IbpTimer timer, SyncFile buf, long readSize, long offset) throws IBPException {
		return receive(cap, timer, readSize, 0, null, buf, offset);
	}

	/** The source depot sends size bytes from offset of src to dst; the callers' timers are the source's, then the target's. */
	public int copy(Capability src, Capability dst, IbpProtocol.IbpTimer sourceTimer, IbpProtocol.IbpTimer targetTimer, long size, long offset) throws IBPException {
		Socket s = open(src.getHost(), src.getPort(), Math.max(sourceTimer.clientTimeout, targetTimer.clientTimeout));
		boolean broken = true;
		try {
			String[] reply = command(s, IbpRequests.getCopyRequest(src, dst, offset, size, sourceTimer, targetTimer));
			broken = false;
			return Integer.parseInt(reply[1]);
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_GENERIC);
		} finally {
			release(s, broken);
		}
	}

	/** One copy per destination; responses get each count or error code, and the number copied is returned. */
	public int mcopy(Capability scap, Capability[] dcaps, IbpProtocol.IbpTimer sourceTimer, IbpProtocol.IbpTimer targetTimer, long size, long offset, int[] responses, int[] routing_cmd, int max) throws IBPException {
		int done = 0;
		for (int i = 0; i < dcaps.length && i < max; i++) {
			try {
				responses[i] = copy(scap, dcaps[i], sourceTimer, targetTimer, size, offset);
				done++;
			} catch (IBPException e) {
				responses[i] = e.getError();
			}
		}
		return done;
	}

	public IbpProtocol.CapabilityStatus manage(Capability cap, IbpProtocol.IbpTimer timer, IbpProtocol.ManageCommand command, IbpProtocol.CapabilityTypes captype, IbpProtocol.CapabilityStatus status) throws IBPException {
		String request;
		switch (command) {
		case IBP_INCR:
			request = IbpRequests.getManageRequestIncrement(cap.getKey(), cap.getWRMKey(), captype.getValue(), timer.clientTimeout);
			break;
		case IBP_DECR:
			request = IbpRequests.getManageRequestDecrement(cap.getKey(), cap.getWRMKey(), captype.getValue(), timer.clientTimeout);
			break;
		case IBP_CHNG:
			IbpAttributes a = status.getIbpAttributes();
			request = IbpRequests.getManageRequestChange(cap.getKey(), cap.getWRMKey(), captype.getValue(), status.getMaxSize(),
					a.getDuration(), a.getReliability().getValue(), timer.clientTimeout);
			break;
		default:
			request = IbpRequests.getManageRequestProbe(cap.getKey(), cap.getWRMKey(), captype.getValue(), 0, 0, 0, timer.clientTimeout);
		}
		Socket s = open(cap.getHost(), cap.getPort(), timer.clientTimeout);
		boolean broken = true;
		try {
			String[] reply = command(s, request);
			broken = false;
			if (command != IbpProtocol.ManageCommand.IBP_PROBE)
				return status;
			IbpProtocol.CapabilityStatus probed = new IbpProtocol.CapabilityStatus();
			probed.setReadRefCount(Integer.parseInt(reply[1]));
			probed.setWriteRefCount(Integer.parseInt(reply[2]));
			probed.setCurrentSize(Integer.parseInt(reply[3]));
			probed.setMaxSize(Integer.parseInt(reply[4]));
			int rel = Integer.parseInt(reply[6]);
			probed.setIbpAttributes(new IbpAttributes(Integer.parseInt(reply[5]),
					rel == IbpProtocol.IBP_STABLE ? IbpProtocol.Reliability.IBP_HARD : IbpProtocol.Reliability.IBP_SOFT,
					IbpProtocol.StorageTypes.values()[Integer.parseInt(reply[7]) - 1]));
			return probed;
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_GENERIC);
		} finally {
			release(s, broken);
		}
	}

	/** STORE or WRITE: the request, a go-ahead, size bytes from the array or the file, the count stored. */
	private int send(Capability cap, IbpProtocol.IbpTimer timer, String request, byte[] data, SyncFile file, int size, long offset) throws IBPException {
		Socket s = open(cap.getHost(), cap.getPort(), timer.clientTimeout);
		boolean broken = true;
		try {
			command(s, request);
			OutputStream out = s.getOutputStream();
			if (data != null)
				out.write(data, 0, size);
			else {
				// the slice in one read, or in the pieces the file gives
				byte[] chunk = new byte[size];
				for (long sent = 0; sent < size;) {
					if (chunk.length > size - sent)
						chunk = new byte[(int) (size - sent)];
					int n = file.read(chunk, offset + sent);
					if (n <= 0)
						throw new IOException("file ends before " + size + " bytes");
					out.write(chunk, 0, n);
					sent += n;
				}
			}
			out.flush();
			String[] reply = reply(s);
			broken = false;
			return Integer.parseInt(reply[1]);
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_GENERIC);
		} finally {
			release(s, broken);
		}
	}

	/** LOAD: the count, then the bytes, into the array or into the file at fileOffset. */
	private int receive(Capability cap, IbpProtocol.IbpTimer timer, long size, long offset, byte[] data, SyncFile file, long fileOffset) throws IBPException {
		Socket s = open(cap.getHost(), cap.getPort(), timer.clientTimeout);
		boolean broken = true;
		try {
			String[] reply = command(s, IbpRequests.getLoadRequest(cap.getKey(), cap.getWRMKey(), timer.clientTimeout, size, offset));
			int n = Integer.parseInt(reply[1]);
			DataInputStream in = new DataInputStream(s.getInputStream());
			if (data != null)
				in.readFully(data, 0, n);
			else {
				byte[] chunk = new byte[Math.min(CHUNK, n)];
				for (int got = 0; got < n;) {
					int len = Math.min(chunk.length, n - got);
					in.readFully(chunk, 0, len);
					file.write(chunk, fileOffset + got, len);
					got += len;
				}
			}
			broken = false;
			return n;
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_GENERIC);
		} finally {
			release(s, broken);
		}
	}

	/** Sends the request line and reads the status line, throwing its error code. */
	private String[] command(Socket s, String request) throws IOException, IBPException {
		OutputStream out = s.getOutputStream();
		out.write(request.getBytes("US-ASCII"));
		out.flush();
		return reply(s);
	}

	private String[] reply(Socket s) throws IOException, IBPException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = s.getInputStream().read()) != '\n') {
			if (c < 0)
				throw new IOException("connection closed by the depot");
			line.append((char) c);
		}
		String[] reply = line.toString().trim().split(" ");
		int code;
		try {
			code = Integer.parseInt(reply[0]);
		} catch (NumberFormatException e) {
			throw new IOException("bad reply: " + line);
		}
		if (code != IbpProtocol.IBP_OK)
			throw new IBPException(code);
		return reply;
	}

	private Socket open(String host, int port, int timeout) throws IBPException {
		InetSocketAddress address = new InetSocketAddress(host, port);
		Socket s;
		synchronized (idle) {
			s = idle.remove(address);
		}
		try {
			if (s == null) {
				s = new Socket();
				s.connect(address, timeout * 1000);
				s.setTcpNoDelay(true);
			}
			s.setSoTimeout(timeout * 1000);
			return s;
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_CONNECTION);
		}
	}

	/** Keeps a sound socket for the next call when persistent, else closes it. */
	private void release(Socket s, boolean broken) {
		if (persistent && !broken) {
			synchronized (idle) {
				s = idle.put((InetSocketAddress) s.getRemoteSocketAddress(), s);
			}
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
