/*
 * Applies a parity report to a file's exnode once WeaverTaskManager says the file's parity is
 * complete. performRequest feeds the report string to updateStatusTable, and a non-null
 * FileParityInfo means the file is done. The exnode is then read, its fault_tolerance value made
 * non-negative, the parity mappings appended and the exnode written back. A null result still gets
 * a success reply. Security follows the same performChecked route as the other transactions.
 */
package org.quasara.core;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.exnode.Metadata;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.erasure.FileParityInfo;
import org.quasara.erasure.WeaverTaskManager;
import org.quasara.loci.ParityMapping;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;

public class ReportParityTransaction extends BaseTransaction {
	private final String report;

	public ReportParityTransaction(String report, ApiFactory apiFactory,
			String request_type, String login_id) {
		super(apiFactory, login_id, request_type);
		this.report = report;

	}

	public void begin() {

	}

	public void commit() {

	}

	
	public Request perform() {
		return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
	}
	
	/**
	 * Returns the absolute value: -2 gives 2, 0 gives 0, and 3 stays 3.
	 */
	private int positive(int number){
		if (number <=0)
			return number*-1;
		return number;
	}

	public void release() {

	}

	public void rollback() {

	}
	
	 public Vector<ObjectAccessAttempt> getObjectAccessRights(){
	    	
	    	// No objects are listed for the permission check.
	    	return new Vector<ObjectAccessAttempt>();
	    	
	    	
	    	
	    }


	private static final Request performRequest(ReportParityTransaction transaction){
		WeaverTaskManager tm = WeaverTaskManager.getInstance();
		FileParityInfo fpi = tm.updateStatusTable(transaction.report);
		if (fpi != null) {
			Log.info("File parity completed!!");

			try {

				Exnode ex = ((ExnodeFileDescriptor) transaction.getApiFactory().getStorage().read(fpi
						.getId())).getExnode();
				Metadata currentFT = ex.metadata().getMetadata("fault_tolerance");
				// Only an exnode that already carries fault_tolerance gets the new value.
				if (currentFT != null) {
					ex.metadata().add(
							new IntegerMetadata("fault_tolerance", transaction.positive(currentFT
									.getInteger().intValue())));
				}

				for (ParityMapping parityMapping : fpi.getParity()) {
					ex.mappings().add(parityMapping);
				}

				// Written back under the fixed login id "lstore", not the caller's.
				transaction.getApiFactory().getStorage().write(fpi.getId(),
						new ExnodeFileDescriptor(ex),"lstore");
			} catch (Exception e) {
				e.printStackTrace();
				// By this point updateStatusTable has already run, so a failure reply here does
				// not undo the status change.
				return LStoreRequests.createBasicReply(false);
			}
		}
		return LStoreRequests.createBasicReply(true);
		
	}
	
	private final static Object performChecked(ReportParityTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){  
		try {
			if (!LStoreRequests.USE_SECURITY)
				return ReportParityTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return ReportParityTransaction.performRequest(transaction);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
		
}
}
