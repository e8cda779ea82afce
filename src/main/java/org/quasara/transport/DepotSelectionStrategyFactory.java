/*
 * Chooses the depot selection: with both a connection and a destination LUN, a strategy built from
 * that LUN's depot list; otherwise, random selection.
 */
package org.quasara.transport;

import org.quasara.client.LstoreApi;

public class DepotSelectionStrategyFactory {

  public static DepotSelectionStrategy getStrategy(String destinationLun, LstoreApi conn) {
    DepotSelectionStrategy out=null;
    if (conn != null && destinationLun != null) {
      out = new LunDepotSelectionStrategy(conn.getDepotList(destinationLun));
    } else {
      out = new RandomDepotSelectionStrategy();
    }
    return out;
  }
}
