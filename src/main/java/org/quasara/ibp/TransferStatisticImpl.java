/*
 * Immutable TransferStatistic whose values are all fixed at construction. getCurrentTime returns
 * the recordTime given then, not the current clock, so a fresh instance is needed for each new
 * reading.
 */
package org.quasara.ibp;

import java.util.Date;

public class TransferStatisticImpl implements TransferStatistic {
	private final long bytesTransferred;
	private final long recordTime;
	private final long startTime;
	private final long transactionId;
	private final boolean complete;
	private final String source;
	private final String destination;
	
	
	public TransferStatisticImpl(String source, String destination,
							 long startTime, long recordTime, long bytesTransferred,
			                 boolean complete, long transactionId) {
		this.bytesTransferred = bytesTransferred;
		this.recordTime = recordTime;
		this.startTime = startTime;
		this.transactionId = transactionId;
		this.complete = complete;
		this.source = source;
		this.destination = destination;
	}

	@Override
	public long getBytesTransferred() {
		return bytesTransferred;
	}

	@Override
	public long getCurrentTime() {
		return recordTime;
	}

	@Override
	public String getDestination() {
		return destination;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getTransactionId() {
		return transactionId;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * Both times are read as milliseconds since the epoch for Date. A null source or destination
	 * prints as "null". The output looks like "src->dst: <start>-><record> 1024 id=7 true".
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(getSource())).append( "->")
		.append(getDestination())
		.append( ": ")
		.append(new Date(getStartTime()))
		.append("->")
		.append(new Date(getCurrentTime()))
		.append(" ")
		.append(getBytesTransferred())
		.append(" ")
		.append("id=" +  getTransactionId())
		.append(" ")
		.append(isComplete()).toString();
	}
	
}
