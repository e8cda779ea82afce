/*
 * Carries one parity job: the file, the slice capability, a target file name and a parity command
 * string. The capability's host and port locate the depot, and the command's first two
 * '|'-separated fields give the callback host and port.
 */
package org.quasara.erasure;

import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;

import java.net.InetSocketAddress;

import org.quasara.util.DepotUtil;
import org.quasara.util.FileID;

public class WeaverJob {
	private String parityCommand;
	private FileID fileId;
	private Capability sliceId;
	private String filename;

	public WeaverJob(FileID f, Capability sliceId,String parity,String filename)
	{
		this.parityCommand=parity;
		this.fileId=f;
		this.sliceId=sliceId;
		this.filename = filename;
	}

	public FileID getFileId() {
		return fileId;
	}

	public String getFilename(){
		return filename;
	}
	
	public String getParityCommand() {
		return this.parityCommand;
	}	
	
	public String getSliceId() {
		return this.sliceId.toString();
	}
	
	/**
	 * Returns the nfu depot on the slice's host and port.
	 */
	public Depot getDepot() {
		return DepotUtil.getNfuDepot(sliceId.getHost(),sliceId.getPort());
	}
	
	public InetSocketAddress getCallBackAddress() {
		// Fields past the second are ignored; fewer than two fields or a non-numeric port make
		// this throw.
		String []array = parityCommand.split("\\|");
		String hostname = array[0];
		int port = Integer.parseInt(array[1]);
		return new InetSocketAddress(hostname,port);
	}	

}
