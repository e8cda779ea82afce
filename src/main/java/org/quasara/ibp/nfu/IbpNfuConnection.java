package org.quasara.ibp.nfu;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Depot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.IbpRequests;

/**
 * Sends an NFU operation to a depot's NFU port: the request line, then per parameter its line and
 * the bytes of its data (none for IBP_VAL_OUT). The depot answers with a status line, IBP_OK or a
 * negative IbpProtocol error code, as org.quasara.ibp.Connection reads it.
 */
public class IbpNfuConnection implements IbpNfu {

	public int nfuOperation(Depot depot, int opcode, int nPara, IbpNfuParameter[] pArray, IbpProtocol.IbpTimer timer) throws IBPException {
		Socket s = new Socket();
		try {
			try {
				s.connect(new InetSocketAddress(depot.getHost(), depot.getPort()), timer.clientTimeout * 1000);
				s.setSoTimeout(timer.clientTimeout * 1000);
			} catch (IOException e) {
				throw new IBPException(IbpProtocol.IBP_E_CONNECTION);
			}
			OutputStream out = s.getOutputStream();
			out.write(IbpRequests.getNfuRequest(opcode, nPara).getBytes("US-ASCII"));
			for (int i = 0; i < nPara; i++) {
				IbpNfuParaMessage m = paraMessage(pArray[i]);
				out.write(m.getMsg().getBytes("US-ASCII"));
				out.write(m.getData(), 0, m.getLen());
			}
			out.flush();
			return reply(s.getInputStream());
		} catch (IOException e) {
			throw new IBPException(IbpProtocol.IBP_E_GENERIC);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private IbpNfuParaMessage paraMessage(IbpNfuParameter p) {
		byte[] data = p.getType() == IOType.IBP_VAL_OUT ? new byte[0] : p.getData();
		String msg = IbpRequests.getNfuParaRequest(p.getType().getValue(), p.getOffset(), p.getLen(), data.length);
		return new IbpNfuParaMessage(msg, data, data.length, null);
	}

	private int reply(InputStream in) throws IOException, IBPException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new IOException("connection closed by the depot");
			line.append((char) c);
		}
		int code;
		try {
			code = Integer.parseInt(line.toString().trim().split(" ")[0]);
		} catch (NumberFormatException e) {
			throw new IOException("bad reply: " + line);
		}
		if (code != IbpProtocol.IBP_OK)
			throw new IBPException(code);
		return code;
	}
}
