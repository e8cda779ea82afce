package org.quasara.security;

import java.util.Vector;

import org.quasara.core.ApiFactory;
import org.quasara.core.BaseTransaction;
import org.quasara.core.ObjectAccessAttempt;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;

/** 
 * RemoveProtectedObjectAttributeTransaction class
 * 
 * 
 */

public class RemoveProtectedObjectAttributeTransaction extends BaseTransaction{
	
	private final String poa;
	
	/** 
	 * Constructor 
	*/
	
	public RemoveProtectedObjectAttributeTransaction(ApiFactory factory,String poa,String loginid,String request_type)  {
		super(factory,loginid,request_type);
		this.poa = poa;
	}
	
	/** 
	 * Method getObjectAccessRights - used by aspect to obtain object access rights for transaction 
	 * Vector<ObjectAccessAttempt>
	*/
	
	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
	    return new Vector<ObjectAccessAttempt>();
	}
		
	/** 
	 * Method perform
	 * Will be intercepted by aspect which will determine if user has correct access to perform operation.
	*/
	
	@Override
	public Request perform(){
		
		boolean success = true;
		
		try{
		success = this.getApiFactory().getUserManagement().removeProtectedObjectAttribute(loginid,poa);
		} catch (Exception e){
			success = false;
			e.printStackTrace();
		}
		
		return LStoreRequests.createBasicReply(success);
	}
	
}
