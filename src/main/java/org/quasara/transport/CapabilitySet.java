/*
 * Declares a changeable set of capabilities for one block; DownloadThread shrinks it on failure
 * and refills it before a retry.
 */
package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;

public interface CapabilitySet {
  public void addCapability(Capability cap);
  public int getNumberOfCapabilities();
  public Iterable<Capability> getCapabilities();
  public void removeCapability(Capability cap);
  public int getCapabilitySize();
}
