package org.quasara.ibp;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Depot;

import java.util.Collection;
import java.util.Date;

/**
 * Depot-wide queries rather than calls on one capability. status returns the depot's answer as an
 * IbpDepotInfo, and transferStatistics takes a start date. Both report failure by throwing
 * IBPException.
 */
public interface DepotManagementConnection {

    /**
     * get status of the depot
     * 
     * @param depot
     * @param rid
     * @param command
     * @param timer
     * @param password
     * @param offset
     * @param size
     * @param client_port
     * @param client_host
     * @return
     * @throws IBPException
     */
    IbpDepotInfo status(Depot depot, int rid, IbpProtocol.StatusCommand command, IbpProtocol.IbpTimer timer,
            String password, long offset, long size, int client_port, int client_host) throws IBPException;

    /**
     * get transfer statistics
     * 
     * @param depot
     * @param since
     * @param timer
     * @return
     * @throws IBPException
     */
    Collection<TransferStatistic> transferStatistics(Depot depot, Date since, IbpProtocol.IbpTimer timer)
            throws IBPException;

}
