/*
 * Removes a file's mappings on a given set of depots while keeping at least one capability for
 * each exnode offset. perform reads the file's exnode, groups its manage capabilities by offset,
 * and picks the ones on listed depots while another copy of that offset remains. trimExnode then
 * rebuilds the exnode without the picked mappings, storeTrimmedExnode writes it back, and
 * trimCapability decrements each dropped allocation over IBP. Any exception ends in a failure
 * reply, though steps already done stay done.
 */
package org.quasara.core;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.transport.CapabilitySet;
import org.quasara.util.DepotInfo;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem.FsClass;

/**
 * Drops a file's mappings that sit on the given depots. The reduced exnode is written back, and
 * then each dropped allocation gets a reference decrement.
 */
public class TrimTransaction extends BaseTransaction {

	private final LstoreFile src;
	private final FsClass nsType;
	private final DepotStore depots;

	public TrimTransaction(String loginId, String reqType, ApiFactory apiFactory, String path, String fileName, DepotStore depots) {
		super(apiFactory, loginId, reqType);
		this.src = new LstoreFile(path, fileName);
		this.depots = depots;
		nsType = FsClass.file;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights() {
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		try {
			FileID fileId = getApiFactory().getNamespace(FsClass.file).getFileID(src);
			FileID dir = getApiFactory().getNamespace(FsClass.file).getFileID(src.getParentName());
			res.add(new ObjectAccessAttemptImplementation(dir, fileId, request_type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// access checks are woven around this method by CheckPermissionAspect
	@Override
	public Request perform() {
		try {
			Exnode xnd = getExnodeFromFileSystem(this.src);
			List<DepotInfo> depotsToRemove = Arrays.asList(depots.get_depots());
			Map<Long, CapabilitySet> groupedCaps = ExnodeUtil.getCapabilitiesGroupedByOffset(ExnodeUtil.getAllData(xnd.mappings()), IbpProtocol.CapabilityTypes.IBP_MANAGECAP);
			List<Mapping> toRemove = new Vector<Mapping>();
			List<Capability> toTrim = new Vector<Capability>();
			// The count restarts for each offset group. For example, in a group of three caps all
			// on listed depots, the first two met are dropped and the third is kept, because the
			// check fails once the count reaches 1.
			int capsRemaining = 0;
			for(CapabilitySet capSet : groupedCaps.values()) {
				capsRemaining = capSet.getNumberOfCapabilities();
				for(Capability cap : capSet.getCapabilities()) {
					Log.debug("CapabilitySet has " + capsRemaining + " mappings");
					// always keep at least one copy of each block
					if(capsRemaining > 1 && capabilityCanBeTrimmed(cap.getHost(), cap.getPort(), cap.getResource(), depotsToRemove)) {
						toTrim.add(cap);
						toRemove.add(ExnodeUtil.findMappingInExnode(xnd, cap, IbpProtocol.CapabilityTypes.IBP_MANAGECAP));
						capsRemaining--;
					}
				}
			}
			// The count is taken before trimExnode, which removes entries from toRemove as it
			// matches them.
			int trimmed = toRemove.size();
			xnd = trimExnode(xnd, toRemove);
			// Decremented only after the trimmed exnode is stored, so no stored exnode points at a
			// released allocation; a decrement that throws leaves the later ones undone.
			storeTrimmedExnode(xnd);
			for(Capability cap : toTrim)
				trimCapability(cap);
			Log.info("Trimmed " + trimmed + " mappings.");
			return LStoreRequests.createBasicReply(true);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return LStoreRequests.createBasicReply(false);
	}

	/**
	 * Writes the exnode under the file's existing ID as the caller's login.
	 */
	void storeTrimmedExnode(Exnode xnd) throws Exception {
		Namespace ns = getApiFactory().getNamespace(this.nsType);
		FileID fid = ns.getFileID(src);
		FileDescriptor fd = new ExnodeFileDescriptor(xnd);
		getApiFactory().getStorage().write(fid, fd, loginid);
	}

	/**
	 * Starts a fresh exnode, built with parity from the fault_tolerance and number_of_depots_used
	 * values when both are present. It then copies over each mapping not found in toRemove by
	 * equals. Each match is removed from toRemove, so a mapping listed once drops only one equal
	 * occurrence.
	 */
	private Exnode trimExnode(Exnode xnd, List<Mapping> toRemove) {
		Exnode out = null;
		if(xnd.metadata().getMetadata("fault_tolerance") != null &&
				xnd.metadata().getMetadata("number_of_depots_used") != null) {
			int ft = xnd.metadata().getMetadata("fault_tolerance").getInteger().intValue();
			int du = xnd.metadata().getMetadata("number_of_depots_used").getInteger().intValue();
			out = ExnodeUtil.createExnodeWithParity(ft, du);
		} else {
			out = new BasicExnode();
		}
		for(Mapping map : xnd.mappings()) {
			int found = toRemove.indexOf(map); 
			if(found == -1)
				out.mappings().add(map);
			else
				toRemove.remove(found);
		}
		return out;
	}

	/**
	 * Opens a new connection and sends an IBP_DECR with 30 and 30 timer values. A cap-not-found
	 * error counts as done, so an allocation that is already gone does not fail the trim. Other
	 * IBP errors are rethrown wrapped.
	 */
	void trimCapability(Capability mgmt) throws Exception {
		try {
			IbpConnector conn = new Connection();
			IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer(30, 30);
			conn.manage(mgmt, timeout, IbpProtocol.ManageCommand.IBP_DECR, IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		} catch (IBPException e) {
			if(e.getError() != IbpProtocol.IBP_E_CAP_NOT_FOUND) {
				throw new Exception(e);
			}
		}
	}

	private boolean capabilityCanBeTrimmed(String host, int port, String resource, List<DepotInfo> depotsToRemove) {
		// Building the address resolves the host name if needed. A depot matches only when both
		// its address and the resource agree.
		InetSocketAddress addr = new InetSocketAddress(host, port);
		for(DepotInfo di : depotsToRemove) {
			if(di.contains(addr, resource))
				return true;
		}

		return false;
	}

	/**
	 * Throws a ClassCastException if storage returns a descriptor that is not exnode-based.
	 */
	Exnode getExnodeFromFileSystem(LstoreFile file) throws Exception {
		Namespace ns = getApiFactory().getNamespace(nsType);
		Storage st = getApiFactory().getStorage();
		FileID fid = ns.getFileID(file);
		return ((ExnodeFileDescriptor) st.read(fid)).getExnode();
	}
}
