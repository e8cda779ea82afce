package org.quasara.core;

import java.util.Vector;

import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.security.Authorization;
import org.quasara.util.FileID;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;

/**
 * @brief All transaction inherit of this class. 
 *
 */

public abstract class BaseTransaction implements Transaction, TransactionComposer {
	/** The list of transaction that have to be commited */
	private Vector<Transaction> ownedTransactions = null;
	
	/** The current version of the protocol */
	protected final int version;

	/** The type of the request */
	protected String request_type;
	
	/** Id of the user who've made the request */
	protected String loginid;
	
	private final ApiFactory apiFactory;
	
	protected ApiFactory getApiFactory() {
		return apiFactory;
	}

	public Authorization getAuthz() {
		return apiFactory.getAuthorization();
	}

	public String getLoginId() {
		return loginid;
	}

	public String getRequestType() {
		return request_type;
	}


	/**
	 * The protocol version defaults to 0.
	 */
	public BaseTransaction(ApiFactory apiFactory, String loginid, String request_type){
		this(apiFactory, loginid, request_type, 0);
	}
	
	public BaseTransaction(ApiFactory apiFactory, String loginid, String request_type, int version){
		this.apiFactory = apiFactory;
		this.loginid = loginid;
		this.request_type = request_type;
		this.version = version;
	}
	/**
	 * Add a transaction which have to be commited
	 * @param t the transaction to add
	 */
	public void addTransaction(Transaction t){
		// The list is created on the first add, so a transaction with no children needs no
		// storage.
		if(ownedTransactions==null) {
			ownedTransactions = new Vector<Transaction>();
		}
		ownedTransactions.add(t);
	}
	
	abstract public Request perform();
	
	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#begin()
	 */
	public void begin() {
		if(ownedTransactions!=null) {
			// Children run in the order they were added; an exception from one skips the ones
			// after it.
			for(Transaction t : ownedTransactions) {
				t.begin();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#commit()
	 */
	public void commit() {
		// With no child transactions added, commit and the other lifecycle calls do nothing.
		if(ownedTransactions!=null) {
			for(Transaction t : ownedTransactions) {
				t.commit();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#rollback()
	 */
	public void rollback() {
		if(ownedTransactions!=null) {
			for(Transaction t : ownedTransactions) {
				t.rollback();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#release()
	 */
	public void release() {
		if(ownedTransactions!=null) {
			for(Transaction t : ownedTransactions) {
				t.release();
			}
		}
	}
	
	abstract public Vector<ObjectAccessAttempt> getObjectAccessRights(); //this should be overridden always, checkPermissionAspect expects it

	/**
	 * The access attempt on file, checked against the folder holding it; none when either cannot
	 * be found.
	 */
	protected Vector<ObjectAccessAttempt> getAccessToFile(LstoreFile file) {
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		try {
			Namespace ns = apiFactory.getNamespace(LstoreFileSystem.FsClass.file);
			FileID fileId = ns.getFileID(file);
			res.add(new ObjectAccessAttemptImplementation(ns.getFileID(file.getParentName()), fileId, request_type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
