package org.quasara.core;

import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Value;

/**
 * Replies with the store's depots as a Value holding a DepotInfo[].
 */
public class ListDepotsTransaction extends DefaultReplyTransaction {
	private final DepotStore depots;

	public ListDepotsTransaction(DepotStore depots) {
		super(true);
		this.depots = depots;
	}

	@Override
	public Request perform() {
		Request res = LStoreRequests.createBasicReply(true);
		res.setData(new Value(depots.get_depots()));
		return res;
	}
}
