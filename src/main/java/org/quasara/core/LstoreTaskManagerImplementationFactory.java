/*
 * Implements the same TransactionFactory contract and takes the same constructor arguments as the
 * base factory, but createTransaction answers every request with a new ErrorTransaction, whatever
 * its type. The stored collaborators are used only by the getters.
 */
package org.quasara.core;

import java.net.InetSocketAddress;

import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.net.TransactionFactory;

public class LstoreTaskManagerImplementationFactory implements TransactionFactory {

    private final DepotStore depotStore;

    private final String defaultVolume;

    private final InetSocketAddress myAddr;

    private final ApiFactory apiFactory;

    public LstoreTaskManagerImplementationFactory(DepotStore ds, InetSocketAddress addr, String defaultVol,
            ApiFactory apiFactory) {
        this.depotStore = ds;
        this.myAddr = addr;
        this.defaultVolume = defaultVol;
        this.apiFactory = apiFactory;
    }

    /**
     * Goes through createTransaction, so every caller receives an ErrorTransaction.
     */
    public Transaction getTransaction(Request req) {
        return this.createTransaction(req);
    }

    public void releaseTransaction(Transaction t) {
    }

    /**
     * Declared protected, so a subclass can override it to build real transactions.
     */
    protected Transaction createTransaction(Request request) {
        return new ErrorTransaction();
    }

    /**
     * Parses "version" the same way as the base factory: absent yields 0, non-numeric text throws
     * NumberFormatException.
     */
    private int getRequestVersion(Request request) {
        int ret;

        String ver = request.getAttribute("version");
        if (ver != null) {
            ret = Integer.parseInt(ver);
        } else {
            ret = 0; // Default Version if not specified
        }

        return ret;
    }

    public ApiFactory getApiFactory() {
        return this.apiFactory;
    }

    public DepotStore getDepotStore() {
        return this.depotStore;
    }

    public InetSocketAddress getMyAddr() {
        return this.myAddr;
    }

}
