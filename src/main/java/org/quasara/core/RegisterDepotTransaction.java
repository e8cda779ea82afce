/*
 * Registers an IBP depot with the DepotStore: its IBP and LStore host and port plus the resource
 * ids it offers. Unlike the file transactions it runs no permission check. perform adds the depot
 * and always replies success, and the begin, commit, release and rollback hooks do nothing.
 */
package org.quasara.core;

import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.util.LStoreRequests;

public class RegisterDepotTransaction implements Transaction {

    private DepotStore depotStore;
    private String ibpHost;
    private int ibpPort;
    private String lstoreHost;
    private int lstorePort;
    /**
     * Stored as passed in and handed to add_depot in that form.
     */
    private int[] resourceList;



    public RegisterDepotTransaction(DepotStore depots,String ibpHost,int ibpPort,String lstoreHost,int lstorePort,int[] resourceList){
        depotStore = depots;
        this.ibpHost = ibpHost;
        this.ibpPort = ibpPort;
        this.lstoreHost = lstoreHost;
        this.lstorePort = lstorePort;
        this.resourceList = resourceList;
    }

    public void begin() {

    }

    public void commit() {

    }

    public Request perform() {
        depotStore.add_depot(ibpHost, ibpPort, lstoreHost, lstorePort, resourceList);
        return LStoreRequests.createBasicReply(true);
    }

    public void release() {

    }

    public void rollback() {

    }

}
