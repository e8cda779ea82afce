/*
 * Builds one "report parity creation" request for the job's slice and sends it over the
 * BaseConnection to the lserver given at construction. It answers whether the reply's status was
 * OK.
 */
package org.quasara.core;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.quasara.erasure.WeaverJob;
import org.quasara.net.BaseConnection;
import org.quasara.net.Request;
import org.quasara.net.RequestAttributeNames;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;

/**
 * Tells the lserver that a slice's parity could not be made, as the depot's own report would.
 */
public class ReportParityImplementation extends BaseConnection implements ReportParityApi {
	private static final long serialVersionUID = 1L;

	public ReportParityImplementation(InetSocketAddress lserver) {
		super(lserver);
	}

	public boolean reportParityFailure(WeaverJob job) {
		Request req = new Request();
		req.setRequest("report parity creation");
		// The value is the slice id followed by the fixed fields "|1|0", so slice 42 gives
		// "42|1|0".
		req.addAttribute(RequestAttributeNames.ATTRIBUTE_PARITY_RESULT, job.getSliceId() + "|1|0");
		req.addAttribute(RequestAttributeNames.ATTRIBUTE_LOGINID, "lstore_root");
		try {
			return LStoreRequests.statusOK(sendRequest(req));
		} catch (IOException e) {
			Log.error(e);
			return false;
		}
	}
}
