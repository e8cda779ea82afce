/*
 * Holds an ordered queue of copy commands for one target host and runs them in order on one
 * connector, removing each command as it runs. An IBPException stops the run and leaves the
 * remaining commands queued. The host is taken from the first queued command, and is null when the
 * queue is empty.
 */
package org.quasara.transport;

import edu.utk.cs.loci.exception.IBPException;

import java.util.LinkedList;
import java.util.Queue;

import org.quasara.ibp.IbpConnector;

public class CopySequence {
	private Queue<CopyCmd> sequence = new LinkedList<CopyCmd>();
	
	public void add(CopyCmd cpCmd){
		sequence.add(cpCmd);
	}
	
	public void execute(IbpConnector conn) throws IBPException{
		while(sequence.size() > 0){
			CopyCmd cmd = sequence.remove();
			cmd.execute(conn);
		}
	}
	
	public String getDestHostname(){
		if(sequence.size() == 0)
			return null;
		return sequence.peek().getDestHostname();
	}
}
