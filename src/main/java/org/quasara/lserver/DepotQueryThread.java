/*
 * Periodically health-checks depots. Each pass asks every depot in the shared DepotStore for its
 * status over a pooled connection to its lDepot endpoint, removes those reported down and keeps
 * them in a private bad set. It then re-checks the bad set and puts recovered depots back into the
 * store. The loop sleeps queryInterval milliseconds between passes and ends only when that sleep
 * is interrupted.
 */
package org.quasara.lserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.quasara.net.Request;
import org.quasara.net.SocketConnectionPool;
import org.quasara.net.SocketUtil;
import org.quasara.util.DepotInfo;
import org.quasara.util.Log;

class DepotQueryThread implements Runnable {

	private final long queryInterval;
	private final DepotStore depotList;
	/**
	 * Depots pulled from the store and waiting for recovery; only this thread touches this set.
	 */
	private final Set<DepotInfo> badDepots;

	public DepotQueryThread(long interval, DepotStore dList) {
		this.queryInterval = interval;
		this.depotList = dList;
		this.badDepots = new HashSet<DepotInfo>();
	}

	public void run() {
		Log.info("Starting DepotQueryThread...");
		Socket conn = null;
		// Shared by both phases and cleared after each one; removals are deferred so badDepots is
		// not modified while it is being iterated, which a HashSet would reject with
		// ConcurrentModificationException.
		Set<DepotInfo> toRemove = new HashSet<DepotInfo>();
		boolean done = false;
		while (!done) {
			if (depotList != null) {
				for (DepotInfo d : depotList.get_depots()) {
					try {
						conn = getConnection(d);
					} catch (IOException e) {
						e.printStackTrace();
						// A depot whose connection can't be opened is skipped for this pass,
						// neither removed from the store nor marked bad.
						continue;
					}
					try {
						if (!depotIsUp(d, conn)) {
							Log.info(d.getIBPHost() + ":" + d.getIBPPort()
									+ " Is down!");
							toRemove.add(d);
							badDepots.add(d);
						}
					} finally {
						release(conn);
					}
				}
				// remove disconnected depots from the active list
				for (DepotInfo d : toRemove) {
					depotList.remove_depot(d);
				}
				toRemove.clear();
			}

			// A depot marked down in the first phase is already retried here in the same pass,
			// before the sleep.
			for (DepotInfo d : badDepots) {
				try {
					conn = getConnection(d);
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				try {
					if (depotIsUp(d, conn)) {
						Log.info(d.getIBPHost() + ":" + d.getIBPPort()
								+ " Is up! Putting it back in the active list");
						depotList.add_depot(d);
						toRemove.add(d);
					}
				} finally {
					release(conn);
				}
			}
			// remove recovered depots from the bad list
			for (DepotInfo d : toRemove) {
				badDepots.remove(d);
			}
			toRemove.clear();
			try {
				Thread.sleep(queryInterval);
			} catch (InterruptedException e) {
				Log.warn("Thread interrupted, exiting depotQueryThread!!!!!");
				done = true;
			}
		}
		Log.info("Exiting depotQueryThread!!!!!");
	}

	private void release(Socket conn) {
		if (conn.isClosed())
			SocketConnectionPool.getPool().releaseWithPrejudice(conn);
		else
			SocketConnectionPool.getPool().release(conn);
	}

	private Socket getConnection(DepotInfo d) throws IOException {
		// Connects to the lDepot host and port, not to the IBP address that the status request
		// asks about.
		return SocketConnectionPool.getConnectionFromPool(
				new InetSocketAddress(d.getLDepotHost(), d.getLDepotPort()), 3);
	}

	/**
	 * Asks the depot's lDepot endpoint about its IBP host and port; any IOException counts as
	 * down and closes the connection, so release drops it from the pool.
	 */
	private boolean depotIsUp(DepotInfo d, Socket conn) {
		try {
			Request req = new Request();
			req.setRequest("get depot status");
			req.addAttribute("ibp_host", d.getIBPHost());
			req.addAttribute("ibp_port", Integer.toString(d.getIBPPort()));
			req.write(conn.getOutputStream());
			Request res = Request.read(conn.getInputStream());
			return res.getAttribute("ibp_depot_status").equals("available");
		} catch (IOException e) {
			e.printStackTrace();
			SocketUtil.close_socket(conn);
		}
		return false;
	}
}
