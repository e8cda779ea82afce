/*
 * Sends newline-terminated text commands to a viewer over a TCP socket opened in the constructor.
 * Each public method formats one command line, and write sends and flushes it at once. Write
 * failures are printed and swallowed, so callers get no sign that a command was lost. The method
 * names match the keyword after DRAW or DELETE, with the exceptions of deleteMapping and
 * deleteArrow3.
 */
package org.quasara.client;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class LorsViewConnector {

	private Socket conn;
	private BufferedOutputStream bos;

	/**
	 * Fixed tokens "from" and "to", inserted as literal words into the Arrow commands below.
	 */
	private String dummy0 = "from";
	private String dummy1 = "to";

	/**
	 * Connects at once; an unknown host or a refused connection throws from here, before any
	 * command can be sent.
	 */
	public LorsViewConnector(String hostname, int port) throws UnknownHostException, IOException {
		conn = new Socket(hostname, port);

		OutputStream os = conn.getOutputStream();
		bos = new BufferedOutputStream(os);

	}

	public void message(int position, String message) {
		// message(2, "Storing...") sends "MESSAGE 2 Storing...".
		String cmd = "MESSAGE " + position + " " + message + "\n";
		write(cmd);
	}

	public void title(String title) {
		String cmd = "TITLE " + title + "\n";
		write(cmd);
	}

	public void size(long size) {
		String cmd = "SIZE " + size + "\n";
		write(cmd);
	}

	public void nwsScale(int min, int max) {
		// The keyword has two words: nwsScale(0, 100) sends "NWS SCALE 0 100".
		String cmd = "NWS SCALE " + min + " " + max + "\n";
		write(cmd);
	}

	public void nwsArrow(String src, int sport, String dest, int dport,
			String bwUnit) {
		String cmd = "NWS Arrow " + src + ":" + sport + " to "
				+ dest + ":" + dport + " " + bwUnit + "\n";
		write(cmd);
	}

	public void drawMappingAllocate(long id, long offset, long length,
			String dest, int dport) {
		String cmd = "DRAW MappingAllocate " + id + " " + offset + " " + length
				+ " " + dest + ":" + dport + "\n";
		write(cmd);
	}

	public void drawMappingBegin(String src, int sport, long id, long offset,
			long length, String dest, int port) {
		String cmd = "DRAW MappingBegin " + src + ":" + sport + " " + id + " "
				+ offset + " " + length + " " + dest + ":" + port + "\n";
		// A source port of 0 selects the form without a port: ("local", 0, 3, 0, 1024, "h", 6714)
		// gives "DRAW MappingBegin local 3 0 1024 h:6714".
		if (sport == 0) {
			cmd = "DRAW MappingBegin " + src + " " + id + " " + offset + " "
					+ length + " " + dest + ":" + port + "\n";
		}
		write(cmd);
	}

	public void drawMappingFrom(String src, int sport, int soffset,
			int slength, int dest_id, int doffset, int dlength, String dest,
			int dport) {
		String cmd = "DRAW MappingFrom " + src + ":" + sport + " " + soffset
				+ " " + slength + " " + dest_id + " " + doffset + " " + dlength
				+ " " + dest + ":" + dport + "\n";
		write(cmd);
	}

	public void drawMappingFinish(int soffset, int slength, int dest_id,
			int doffset, int dlength, String dest, int dport) {
		String cmd = "DRAW MappingFinish " + soffset + " " + slength + " "
				+ dest_id + " " + doffset + " " + dlength + " " + dest + ":"
				+ dport + "\n";
		write(cmd);
	}

	public void drawMappingEnd(long id, long offset, long length, String dest,
			int dport, String text) {
		String cmd = "DRAW MappingEnd " + id
				+ " " + offset + " " + length + " " + dest + ":" + dport + " "
				+ text + "\n";
		write(cmd);
	}

	public void drawMapping(long id, long offset, long length, String src,
			int sport, String text) {
		String cmd = "DRAW Mapping " + id + " " + offset + " " + length + " "
				+ src + ":" + sport + " " + text + "\n";
		write(cmd);
	}

	public void drawArrow1(long id, long offset, long length, String dest,
			int dport) {
		// drawArrow1(3, 0, 1024, "h", 6714) sends "DRAW Arrow1 from 3 0 1024 h:6714".
		String cmd = "DRAW Arrow1 " + dummy0 + " " + id + " " + offset + " "
				+ length + " " + dest + ":" + dport + "\n";
		write(cmd);
	}

	public void drawArrow2(long offset, long length, String src, int sport) {
		String cmd = "DRAW Arrow2 " + dummy0 + " " + src + ":" + sport + " "
				+ offset + " " + length + "\n";
		write(cmd);
	}

	public void drawArrow3(int dst_id, String src, int sport) {
		// The level sent with Arrow3 is always 10.
		int level = 10;
		String cmd = "DRAW Arrow3 " + dummy0 + " " + src + ":" + sport + " "
				+ dst_id + " " + dummy1 + " " + level + "\n";
		write(cmd);
	}

	public void drawDLBuffer(long offset, long length) {
		String cmd = "DRAW DLBuffer " + offset + " " + length + "\n";
		write(cmd);
	}

	public void drawDLSlice(long offset, long length, String src, int sport) {
		String cmd = "DRAW DLSlice " + src + ":" + sport + " " + offset + " "
				+ length + "\n";
		write(cmd);
	}

	public void drawOutput(long offset, long length) {
		String cmd = "DRAW Output " + offset + " " + length + "\n";
		write(cmd);
	}

	public void deleteMapping(long id, long offset, long length, String src,
			int sport) {
		// Unlike the other commands, this one starts with a space and spells the keyword as
		// "DELETE MAPPING".
		String cmd = " DELETE MAPPING " + id + " " + offset + " " + length + " "
				+ src + ":" + sport + "\n";
		write(cmd);
	}

	public void deleteArrow1(long id, long offset, long length, String dest,
			int dport) {
		String cmd = "DELETE Arrow1 " + dummy0 + " " + id + " " + offset + " "
				+ length + " " + dest + ":" + dport + "\n";
		write(cmd);
	}

	public void deleteArrow2(long offset, long length, String src, int sport) {
		String cmd = "DELETE Arrow2 " + dummy0 + " " + src + ":" + sport + " "
				+ offset + " " + length + "\n";
		write(cmd);
	}

	public void deleteArrow3(String src, int sport, long id, String dest,
			int dport) {
		// Unlike deleteArrow1 and deleteArrow2, this command carries no Arrow keyword after
		// DELETE.
		String cmd = "DELETE " + dummy0 + " " + src + ":" + sport + " " + id
				+ " " + dummy1 + " " + dest + ":" + dport + "\n";
		write(cmd);
	}

	public void clear() {
		String cmd = "CLEAR\n";
		write(cmd);
	}

	public void quit() {
		String cmd = "QUIT\n";
		write(cmd);
	}

	/**
	 * Encodes with the platform default charset and flushes after every command, so each line
	 * reaches the viewer as soon as it is written; an IOException is printed and dropped.
	 */
	private void write(String cmd) {
		try {
			bos.write(cmd.getBytes());
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
