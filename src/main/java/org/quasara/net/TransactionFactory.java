package org.quasara.net;

/*
 * Creates the transaction object for this request.
 * 
 */

public interface TransactionFactory {
    /**
     * May return null; RequestHandler then sends no reply for that request.
     */
    public Transaction getTransaction(Request r);
    public void releaseTransaction(Transaction t);
}
