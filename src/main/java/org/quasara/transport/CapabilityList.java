/*
 * Holds the capabilities that can serve one block, kept in a Vector whose methods are
 * synchronized, together with the block size they cover.
 */
package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;

import java.util.List;
import java.util.Vector;

public class CapabilityList implements CapabilitySet {
  private List<Capability> caps=new Vector<Capability>();
  /**
   * Stays 0 when the no-argument constructor is used.
   */
  private int capSize;
  
  public CapabilityList() { }
  
  public CapabilityList(Capability cap,int blockSize) {
    caps.add(cap);
    capSize=blockSize;
  }
  
  public void addCapability(Capability cap) {
    caps.add(cap);
  }
  
  public Iterable<Capability> getCapabilities() {
    return caps;
  }
  
  public void removeCapability(Capability cap) {
    // Removes only the first equal entry; a capability that is not present leaves the list
    // unchanged.
    caps.remove(cap);
  }

  public int getNumberOfCapabilities() {
    return caps.size();
  }
  
  public int getCapabilitySize() {
    return capSize;
  }
}
