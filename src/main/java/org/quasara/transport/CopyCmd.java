/*
 * Describes one depot-to-depot IBP copy of size bytes at offset, from the source capability to the
 * target, with a timeout for each side, and runs it on a given connector. CopyPlanner groups these
 * commands by the host returned from getDestHostname.
 */
package org.quasara.transport;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;

import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;

public class CopyCmd {
	private Capability source,target;
	private IbpProtocol.IbpTimer sourceTimeout,targetTimeout;
	private long size,offset;
	
	public CopyCmd(Capability source,Capability target,IbpProtocol.IbpTimer sourceTimeout,IbpProtocol.IbpTimer targetTimeout,long size,long offset) {
		this.source=source;
		this.target=target;
		this.sourceTimeout=sourceTimeout;
		this.targetTimeout=targetTimeout;
		this.size=size;
		this.offset=offset;
	}

	public void execute(IbpConnector conn) throws IBPException {
		conn.copy(source, target, sourceTimeout, targetTimeout, size, offset);
	}
	
	public String getDestHostname() {
		return target.getHost();
	}
	
}
