/*
 * Holds three capabilities labelled read, write and manage, set once in the constructor and
 * exposed through getters.
 */
package org.quasara.ibp;

import edu.utk.cs.loci.ibp.Capability;

public class SetOfCapabilities {
    private Capability read;
    private Capability write;
    private Capability manage;
    public SetOfCapabilities(Capability read, Capability write, Capability manage) {
        this.read = read;
        this.write = write;
        this.manage = manage;
    }
    public Capability getReadCapability() { return read;}
    public Capability getWriteCapability() { return write;}
    public Capability getManageCapability() { return manage;}
    
    /**
     * Prints each capability on its own line using the platform line separator. A null capability
     * makes this throw NullPointerException.
     */
    public String toString() {
    	return new StringBuilder(read.toString())
    						.append(System.getProperty("line.separator"))
    						.append(write.toString())
    						.append(System.getProperty("line.separator"))
    						.append(manage.toString()).toString();
    }
    
}
