package org.quasara.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Value;

/**
 * This class represents a client request. It wraps the stream-based IO so the receiver of the request gets a single
 * entity that complete describes the request instead of this request having to be muxed/demuxed several times.
 * 
 * Requests have a type, some attributes (string key value style) and possibly some data.
 * 
 * This class manages the IO and the formatting.
 * 
 */

public class Request implements Serializable {

    private static final long serialVersionUID = -1511022719333995121L;

	public static final String ATTRIBUTE_SEPARATOR = ":";

	private String request;

	private Map<String, String> attributes;

	private byte[] data = null;

	public Request() {
		attributes = new HashMap<String, String>();
	}

	/**
	 * Takes this message and pushes it out onto the network. Everything good,
	 * nice and tidy.
	 */
	public void write(OutputStream os) throws IOException {

		// wrap the raw output stream to get a line based interface to it.
		BufferedOutputStream bos = new BufferedOutputStream(os);

		String reqAsString = getRequestAsString();

		Log.trace( "Sending:" + System.getProperty("line.separator")
				+ reqAsString);

		// The header block goes out first and the raw data follows; the receiver knows how many
		// data bytes to take only from the length attribute.
		bos.write(reqAsString.getBytes(LStoreRequests.enc));
		bos.flush();

		if (data != null) {
			bos.write(data);
			bos.flush();
		}
	}

	private String getRequestAsString() {
		StringBuffer out = new StringBuffer("");
		// A null request throws NullPointerException here.
		out.append(request.trim());
		out.append("\r\n");
		
		for (Map.Entry<String, String> mi : attributes.entrySet()) {
			// Keys must not contain ':' and neither part may contain CR LF, since read splits
			// lines at CR LF and each line at its first ':'.
			out.append(mi.getKey() + ":" + mi.getValue() + "\r\n");
		}
		// The empty line ends the header block.
		out.append("\r\n");

		return out.toString();

	}

	/**
	 * Reads a line of text from an input stream. It could BLOCK
	 * forever :-(
	 */
	private static String getLine(InputStream input) throws IOException {
		boolean eol = false;
		boolean backSlashR = false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		char ch;

		while (eol == false) {
			// read returns -1 at end of stream, which the cast turns into 0xFFFF.
			ch = (char) input.read();
			if (ch == '\r') {
				backSlashR = true;
				// The '\r' is buffered too and removed by the final trim; a '\n' not preceded by
				// '\r' is kept as data.
				bytes.write(ch);
			} else if (backSlashR && ch == '\n') {
				eol = true;
			} else if (ch == 0xFFFF) {
				// end of stream
				throw new IOException("Connection closed");
			} else {
				backSlashR = false;
				bytes.write(ch);
			}
		}

		return (bytes.toString(LStoreRequests.enc).trim());
	}

	public static Request read(BufferedInputStream bis) throws IOException {

		Request res = new Request();
		int data_length = -1;
		String line = getLine(bis);

		res.setRequest(line);

		line = getLine(bis);
		while (line.equals("") == false) {
			// Every header line needs a ':'; without one, split is -1 and substring throws.
			int split = line.indexOf(':');
			String k = line.substring(0, split).trim();
			// special case
			if (k.equals("length")){
				// A non-numeric value throws NumberFormatException.
				data_length = Integer.parseInt(line.substring(split + 1).trim());
				if (data_length < 0) {
					throw new IOException("Invalid data length: " + data_length);
				}
			} else {
				String v = line.substring(split + 1).trim();
				
				res.addAttribute(k, v);	
			}
			line = getLine(bis);
		}

		// A length of 0 still yields an empty array, not null data.
		if (data_length != -1) {
			// grow the buffer as the data arrives rather than trusting the announced length up front
			byte[] chunk = new byte[8192];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(data_length, chunk.length));
			int read = 0;
			while (read < data_length) {
				// For a length of 20000 the reads ask for at most 8192, 8192 and then 3616 bytes.
				int n = bis.read(chunk, 0, Math.min(chunk.length, data_length - read));
				if (n == -1) {
					throw new IOException("Connection closed");
				}
				bytes.write(chunk, 0, n);
				read += n;
			}
			// setData also sets the data encoding attribute to this JVM's file.encoding, replacing
			// any value received in the header.
			res.setData(bytes.toByteArray());
		}

		Log.trace( "Received:" + System.getProperty("line.separator")
				+ res.getRequestAsString());

		return res;
	}

	/**
	 * Sets up a new request from a stream. The protocol code calling this method
	 * will be responsible for closing the stream.
	 */
	public static Request read(InputStream is) throws IOException {
		// wrap the raw input stream to get a line based interface to it.
		BufferedInputStream bis = new BufferedInputStream(is);
		return read(bis);
	}

	public void addAttribute(String key, String value) {
		// length may only be set once data holds exactly that many bytes; setData assigns data
		// first for this reason.
		assert (!key.equals(RequestAttributeNames.ATTRIBUTE_LENGTH) || 
				(data != null && data.length == Integer.parseInt(value))):
				"length is a special attribute, it must be the size of the data buffer";

		// A null value removes the key rather than storing null.
		if (value != null) {
			attributes.put(key, value);
		} else if (attributes.containsKey(key)) {
			attributes.remove(key);
		}
	}

	public void setRequest(String req) {
		this.request = req;
	}

	public String getRequest() {
		return request;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
		if (data == null) {
			if (attributes.containsKey(RequestAttributeNames.ATTRIBUTE_LENGTH))
				attributes.remove(RequestAttributeNames.ATTRIBUTE_LENGTH);
		} else {
			addAttribute(RequestAttributeNames.ATTRIBUTE_LENGTH, Integer.toString(data.length));
			addAttribute(RequestAttributeNames.DATA_ENCODING, System.getProperty("file.encoding"));
		}
	}
	
	public void setData(Value val){
		this.setData(val.toBytes());
	}

	@Override
	public String toString() {
		StringBuffer out = new StringBuffer(getRequestAsString());
		if (data != null)
			out.append("Plus some binary data");
		return out.toString();
	}
}
