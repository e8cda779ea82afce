/*
 * Read-only view of one transfer's endpoints, start and record times, byte count, id and
 * completion state.
 */
package org.quasara.ibp;

public interface TransferStatistic {
	String getSource();
	String getDestination();
	long getStartTime();
	long getCurrentTime();
	long getBytesTransferred();
	long getTransactionId();
	boolean isComplete();
}
