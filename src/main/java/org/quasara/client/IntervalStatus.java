/*
 * Holds the state of one interval's transfer: the host address involved and the stage it has
 * reached. The address and stage are final. A volatile flag can be raised once through
 * setNewlyCompleted and read from any thread. getReport renders the state as a small JSON-style
 * object.
 */
package org.quasara.client;

import java.io.Serializable;
import java.net.InetAddress;

public class IntervalStatus implements Serializable {
    private static final long serialVersionUID = 8133254972768136240L;

    static enum Status {
        TODO,
        ALLOCATION_REQUESTED,
        WAITING_FOR_TRANSFER,
        TRANSFERRING,
        COMPLETED_DIRECTLY,
        COMPLETED_BY_RECOVERY,
        ERROR,
        AWAITING_RECOVERY,
        RECOVERING
    }
    private final InetAddress ipaddress;
    private final Status status;
    /**
     * Volatile, so a flag set by one thread is seen by others without locking.
     */
    private volatile boolean newlyCompleted;

    public IntervalStatus(final InetAddress address, final Status status) {
        ipaddress = address;
        this.status = status;
        newlyCompleted = false;
    }

    /**
     * Copies the address and the status, but not newlyCompleted, which the copy starts with as
     * false.
     */
    public IntervalStatus(IntervalStatus rhs) {
        ipaddress = rhs.ipaddress;
        status = rhs.status;
    }

    public InetAddress getTransferLocation() {
        synchronized (this) {
            return this.ipaddress;
        }
    }

    public Status getStatus() {
        synchronized (this) {
            return this.status;
        }
    }

    public boolean isNewlyCompleted() {
        return newlyCompleted;
    }

    public void setNewlyCompleted() {
        newlyCompleted = true;
    }
    
	public String getReport() {
        return "{ \"IP\":\"" + this.ipaddress.getHostAddress() + "\", " + "\"Status\":\"" + this.status.toString() + "\"}";
    }
}
