package org.quasara.net;

/**
 * Wraps up a database transaction assuming that there is going to be a commit/rollback part that has 
 * to be executed outside of the code of whomever is going to be running the command. 
 */
public interface Transaction {

    /**
     * Carries out this request transaction. Resources used will not be released.  The connection 
     * will be left open so that another request can be processed. In some cases the connection 
     * will not be reusable.  In this case, a connection-reset reply must be generated.
     */
    public Request perform();

    
    /**
     * This starts the transaction for any underlying database system.
     */
    public void begin();

    /**
     * Commit the transaction to the database.
     */
    public void commit();

    /**
     * Abort the transaction. This method is called when an exception occurs in perform().
     */
    public void rollback();

    /**
     * Returns any resources (file descriptors, socket connections) held by this transaction to the 
     * application's underlying resource pools (thread pools, socket pools). 
     */
    public void release();

    
    
};
