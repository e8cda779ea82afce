// Stands in for a Chord lookup node: a single node owning every key, held in a sorted map in memory.
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TreeMap;
import java.util.Vector;

import org.quasara.net.PooledConnectionThread;
import org.quasara.net.Request;
import org.quasara.net.RequestAttributeNames;
import org.quasara.net.Transaction;
import org.quasara.net.TransactionFactory;
import org.quasara.util.Key;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Value;

/**
 * Serves "lookup value", "lookup post value", "get key range" and "get values for key range".
 * Ranges include both ends; a put of a Value holding null removes the key.
 * Usage: LookupService PORT (0 picks a free port).
 */
public class LookupService implements TransactionFactory {
	private final TreeMap<Key,Value> store = new TreeMap<Key,Value>();
	private final ServerSocket ss;

	public LookupService(int port) throws IOException {
		ss = new ServerSocket(port);
	}

	public int getPort() {
		return ss.getLocalPort();
	}

	/** Serves on a daemon thread and returns. */
	public LookupService start() {
		Thread t = new Thread(this::serve, "lookup service " + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() throws IOException {
		ss.close();
	}

	public void serve() {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				s.setTcpNoDelay(true);
				Thread t = new Thread(new PooledConnectionThread(s, this), "lookup connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!ss.isClosed())
					Log.error("lookup service: " + e);
			}
		}
	}

	public Transaction getTransaction(final Request r) {
		return new Transaction() {
			public Request perform() {
				return answer(r);
			}
			public void begin() {}
			public void commit() {}
			public void rollback() {}
			public void release() {}
		};
	}

	public void releaseTransaction(Transaction t) {}

	private static Key key(Request r, String attribute) {
		return new Key(new BigInteger(r.getAttribute(attribute)));
	}

	private Request answer(Request r) {
		String name = r.getRequest();
		Key k = key(r, RequestAttributeNames.LOOKUP_ATTRIBUTE_KEY);
		Request res = LStoreRequests.createBasicReply(true);
		synchronized (store) {
			if (name.equals(LStoreRequests.REQ_LOOKUP_GET_VALUE)) {
				Value v = store.get(k);
				if (v != null)
					res.setData(v);
			} else if (name.equals(LStoreRequests.REQ_LOOKUP_PUT_VALUE)) {
				Value v = Value.fromBytes(r.getData());
				if (v.getValue() == null)
					store.remove(k);
				else
					store.put(k, v);
			} else if (name.equals(LStoreRequests.REQ_LOOKUP_GET_KEY_RANGE)) {
				Key hi = key(r, RequestAttributeNames.LOOKUP_ATTRIBUTE_KEY2);
				res.setData(new Value(new Vector<Key>(store.subMap(k, true, hi, true).keySet())));
			} else if (name.equals(LStoreRequests.REQ_LOOKUP_GET_VALUES_FOR_KEY_RANGE)) {
				Key hi = key(r, RequestAttributeNames.LOOKUP_ATTRIBUTE_KEY2);
				res.setData(new Value(new TreeMap<Key,Value>(store.subMap(k, true, hi, true))));
			} else {
				res = LStoreRequests.createBasicReply(false);
			}
		}
		return res;
	}

	public static void main(String[] args) throws IOException {
		LookupService service = new LookupService(Integer.parseInt(args[0]));
		System.out.println("lookup service listening on port " + service.getPort());
		service.serve();
	}
}
