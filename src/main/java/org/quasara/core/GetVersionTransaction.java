package org.quasara.core;

import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;

/**
 * Replies with the newest protocol version this server speaks in the "payload" attribute.
 */
public class GetVersionTransaction extends DefaultReplyTransaction {
	public static final int API_VERSION = 1;

	public GetVersionTransaction() {
		super(true);
	}

	@Override
	public Request perform() {
		Request res = LStoreRequests.createBasicReply(true);
		res.addAttribute("payload", Integer.toString(API_VERSION));
		return res;
	}
}
