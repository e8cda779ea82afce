/*
 * Runs one lserver with the fixture's default volumes file: vol1 on port 6714, and vol2 on port
 * 6715 twice. It checks that the API version is 1, the depot list for a volume and for no volume,
 * and the reply to an unknown request type.
 */
package org.quasara.lserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.quasara.net.Request;

import edu.utk.cs.loci.ibp.Depot;

public class MiscRequestsTest {
	@Test
	public void versionDepotListsAndUnknownRequests() throws Exception {
		LserverFixture f = new LserverFixture();
		assertEquals(1, f.api.getApiVersion());

		Depot[] vol2 = f.api.getDepotList("vol2");
		// vol2 has two lines with the same host and port, yet its list holds one depot.
		assertEquals(1, vol2.length);
		assertEquals(6715, vol2[0].getPort());
		assertEquals(6714, f.api.getDepotList(null)[0].getPort());

		Request unknown = new Request();
		unknown.setRequest("get allocations");
		Request reply = f.api.send(unknown);
		// An unknown request still gets a "response", with error_status set to "error".
		assertEquals("response", reply.getRequest());
		assertEquals("error", reply.getAttribute("error_status"));
	}
}
