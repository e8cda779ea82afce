/*
 * Carries a request to remove a protected object attribute from a file. performAdvised runs
 * performRequest when security is off or after the permission aspect's verifyAccess approves.
 * performRequest asks file management to remove the file under that attribute and wraps the
 * boolean outcome in a basic reply. A refused check or any exception, which is printed, ends in a
 * false reply.
 */
package org.quasara.security;

import java.util.Vector;

import org.aspectj.runtime.internal.AroundClosure;
import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.core.ApiFactory;
import org.quasara.core.BaseTransaction;
import org.quasara.core.ObjectAccessAttempt;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;

public class RemoveFileProtectedObjectAttributeTransaction extends BaseTransaction
{

    private final FileID fileId;
	/**
	 * The protected object attribute that is passed to removeFile.
	 */
	private final String poa;
	
	public RemoveFileProtectedObjectAttributeTransaction(ApiFactory apiFactory, FileID fileId, String poa, String loginid, String request_type)
	{
		super(apiFactory, loginid, request_type);
		this.fileId = fileId;
		this.poa = poa;
	}
	
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		return new Vector<ObjectAccessAttempt>();
	}
	
    public Request perform()
	{
		return (Request) performAdvised(this, CheckPermissionAspect.aspectOf(), this,null);
	}
	
    private static final Request performRequest(RemoveFileProtectedObjectAttributeTransaction transaction)
	{
		boolean success = true;
		try {
            // loginid comes from BaseTransaction; under FileManagementImplementation the call goes
            // straight to the security namespace with these three arguments.
            success = transaction.getApiFactory().getFileManagement().removeFile(transaction.loginid, transaction.fileId, transaction.poa);
        } catch (Exception e) {
            // An exception is reported to the client as an unsuccessful removal.
            success = false;
            e.printStackTrace();
        }
        return LStoreRequests.createBasicReply(success);
	}


	/**
	 * A false verifyAccess result skips the removal and falls through to the false reply.
	 */
	private static final Object performAdvised(final RemoveFileProtectedObjectAttributeTransaction _this, CheckPermissionAspect aspect, BaseTransaction _base, AroundClosure closure)
	{
	    try
	    {
	    		// without security the access check is skipped
	    		if(!LStoreRequests.USE_SECURITY)
        	    return performRequest((RemoveFileProtectedObjectAttributeTransaction) _base);
        	else if(aspect.verifyAccess(_base))
        	    return performRequest((RemoveFileProtectedObjectAttributeTransaction) _base);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        return LStoreRequests.createBasicReply(false);
	}

}
