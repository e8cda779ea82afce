/*
 * Pairs a resource id with the socket address of the depot that offers it.
 */
package org.quasara.core;

import java.net.InetSocketAddress;

public class Resource {
    private int rid;
    private InetSocketAddress  depot;

    /**
     * Delegates to InetSocketAddress, which tries to resolve hostname and rejects ports outside 0
     * to 65535.
     */
    public Resource(int resourceId, String hostname, int port){
        this(resourceId, new InetSocketAddress(hostname, port));
    }
    public Resource(int resourceId, InetSocketAddress addr){
        rid = resourceId;
        depot = addr;
    }

    public int getRid(){
        return rid;
    }

    public InetSocketAddress getDepot(){
        return depot;
    }
}
