package org.quasara.security;

import java.util.Vector;

import org.quasara.core.ApiFactory;
import org.quasara.core.BaseTransaction;
import org.quasara.core.ObjectAccessAttempt;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;

/** 
 * RemoveUserAttributeTransaction class
 * 
 * 
 */

public class RemoveUserAttributeTransaction extends BaseTransaction{
	
	private final String user_attribute;
	private final String user_name;
	
	/** 
	 * Constructor 
	*/
	
	public RemoveUserAttributeTransaction(ApiFactory factory,String user_attribute,String user_name,String loginid,String request_type)  {
		super(factory,loginid,request_type);
		this.user_name = user_name;
		this.user_attribute = user_attribute;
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
		success = this.getApiFactory().getUserManagement().removeUserAttribute(loginid,user_name,user_attribute);
		} catch (Exception e){
			success = false;
			e.printStackTrace();
		}
		
		return LStoreRequests.createBasicReply(success);
	}
	
}
