/*
 * Picks the capability of a block to read next, returning null when none remain.
 */
package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;

public interface DepotSelectionStrategy {
  public Capability getCapability(CapabilitySet set);
}
