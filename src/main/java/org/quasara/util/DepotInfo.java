package org.quasara.util;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Random;

public class DepotInfo implements Serializable{
	private static final long serialVersionUID = 2935654572422963427L;
	
	private InetSocketAddress ibpDepot;
	private InetSocketAddress lDepot;

	private int[] resources;
	

	/**
	 *  Constructs a DepotInfo object.  This contains
	 *  the connection info for an IBP depot and its LDepot.
	 *  @param ibpHostname is the DNS name or IP address of the IBP depot
	 *  @param port is the IBP port
	 *  @param lDepotHost is the host running the LDepot
	 *  @param lDepotPort is the LDepot port
	 *  @param resources is a list of resources for the depot that may be used
	 */
	public DepotInfo(String ibpHostname, int port,  String lDepotHost, int lDepotPort, int resources[] ){
		ibpDepot = new InetSocketAddress(ibpHostname, port );
		lDepot = new InetSocketAddress( lDepotHost, lDepotPort );		
		// The array is kept, not copied; getResources hands out this same array.
		this.resources = resources;
	}
	
	/**
	 * Get the host name of the IBP depot
	 * @return the host name of the IBP depot
	 */
	public String getIBPHost(){
		// getHostName may do a reverse lookup when the depot was given as an IP address.
		return ibpDepot.getHostName();
	}
	
	/**
	 * Get the port number of the IBP depot
	 * @return the port number of the IBP depot
	 */
	public int getIBPPort(){
		return ibpDepot.getPort();
	}
	
	/**
	 * Get's the LDepot Port
	 * @return the port of the LDepot running on this host:port 
	 */
	public int getLDepotPort() {
		return lDepot.getPort();
	}
	
	/**
	 * Get an array of resources that might be used on this depot 
	 * @return a list of resources available on this depot 
	 */
	public int[] getResources() {
		return resources;
	}
	/**
	 * Returns the host name of the LDepot server
	 * associated with this depot 
	 * @return the name of the host running the LDepot
	 */
	public String getLDepotHost() {
		return lDepot.getHostName();
	}
	
	/**
	 * Retrieves a resource for storage purposes, chosen at random
	 * from the resources of this depot.
	 * 
	 * @return the id of the resource on this depot to use
	 */
	public int getLoadBalancedResource() {
		// An empty array makes nextInt(0) throw IllegalArgumentException. A single resource is
		// returned without drawing a random number.
		int limit = resources.length;
		if (limit == 1) 
			return resources[0];
		else {
			int retAt = (new Random()).nextInt(limit);
			return resources[retAt];
		}
	}
	/**
	 * True only when addr equals the IBP depot address and rsrc parses to one of its resource ids.
	 * A non-numeric rsrc gives false.
	 */
	public boolean contains(InetSocketAddress addr, String rsrc) {
	    int resource;
	    try {
		resource = Integer.parseInt(rsrc);
	    } catch (NumberFormatException e) {return false;}
	    if(addr.equals(ibpDepot)) {
		for (int rid : resources) {
		    if (rid == resource) return true;
		}
		return false;
	    } else return false;
	}
}
