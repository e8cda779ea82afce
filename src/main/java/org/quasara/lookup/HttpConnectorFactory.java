/*
 * Makes Connector objects that turn each lookup call into one request to a fixed node. Every call
 * goes through send, which adds the key attributes, attaches any value and checks the reply
 * status. Replies are decoded from the response data as a Value.
 */
package org.quasara.lookup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;

import org.quasara.net.BaseConnection;
import org.quasara.net.Request;
import org.quasara.net.RequestAttributeNames;
import org.quasara.util.Key;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Value;

/**
 * Connections to a lookup node over the request protocol. Keys travel as decimal attributes
 * (lookup_key, lookup_key_2 for a range's upper end), values as the request data.
 */
public class HttpConnectorFactory implements ConnectorFactory {
	private final InetSocketAddress node;

	public HttpConnectorFactory(InetSocketAddress sa) {
		node = sa;
	}

	/**
	 * Each call returns a new connection object to the same node.
	 */
	public Connector getConnection() {
		return new LookupConnection(node);
	}

	private static class LookupConnection extends BaseConnection implements Connector {
		private static final long serialVersionUID = 4770963516381046470L;

		LookupConnection(InetSocketAddress sa) {
			super(sa);
		}

		/**
		 * k must not be null. k2 is sent only for range calls. Failures come out as unchecked
		 * exceptions, in keeping with the Connector contract.
		 */
		private Request send(String name, Key k, Key k2, Value data) {
			Request req = new Request();
			req.setRequest(name);
			req.addAttribute(RequestAttributeNames.LOOKUP_ATTRIBUTE_KEY, k.toString());
			if (k2 != null)
				req.addAttribute(RequestAttributeNames.LOOKUP_ATTRIBUTE_KEY2, k2.toString());
			if (data != null)
				req.setData(data);
			Request res;
			try {
				res = sendRequest(req);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// A reply with a non-OK status becomes an IllegalStateException naming the request, so
			// callers never see a failed response.
			if (!LStoreRequests.statusOK(res))
				throw new IllegalStateException("lookup service " + socketAddress + " failed: " + name);
			return res;
		}

		public Value getValue(Key k) {
			byte[] data = send(LStoreRequests.REQ_LOOKUP_GET_VALUE, k, null, null).getData();
			// A reply with no data means no value is stored under the key, and is returned as
			// null.
			return data == null ? null : Value.fromBytes(data);
		}

		public void putValue(Key k, Value v) {
			send(LStoreRequests.REQ_LOOKUP_PUT_VALUE, k, null, v);
		}

		@SuppressWarnings("unchecked")
		public Collection<Key> getKeys(Key lo, Key hi) {
			// The response data is a serialized Value whose payload is the key collection; the
			// cast is unchecked.
			return (Collection<Key>)Value.fromBytes(send(LStoreRequests.REQ_LOOKUP_GET_KEY_RANGE, lo, hi, null).getData()).getValue();
		}

		@SuppressWarnings("unchecked")
		public Map<Key,Value> getValues(Key lo, Key hi) {
			return (Map<Key,Value>)Value.fromBytes(send(LStoreRequests.REQ_LOOKUP_GET_VALUES_FOR_KEY_RANGE, lo, hi, null).getData()).getValue();
		}
	}
}
