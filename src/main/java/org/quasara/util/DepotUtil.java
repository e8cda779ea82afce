/*
 * Builds a Depot for the host at one port below the port given.
 */
package org.quasara.util;

import edu.utk.cs.loci.ibp.Depot;

public class DepotUtil {
    public static Depot getNfuDepot(String host, int port) {
	return new Depot(host, port-1);
    }
}
