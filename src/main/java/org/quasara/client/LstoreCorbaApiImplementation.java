/*
 * Client side of the lstore API over CORBA. The constructor starts a JacORB ORB with the given
 * argument, resolves "LStoreApiImpl" through the naming service and keeps the narrowed stub, which
 * nearly every method then calls. Plain strings and booleans pass straight through; structured
 * values cross as byte arrays made with Value.toBytes and are read back with Value.fromBytes and
 * cast to the expected type. init has to run before getObjectRef, because the lookup uses the ORB
 * that init creates.
 */
package org.quasara.client;

import edu.utk.cs.loci.ibp.Depot;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.quasara.corba.interfaces.LStoreApi;
import org.quasara.corba.interfaces.LStoreApiHelper;
import org.quasara.corba.types.FileInfo;
import org.quasara.ibp.AllocationDetails;
import org.quasara.security.MessageSigner;
import org.quasara.security.SignedMessage;
import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.UploadFileInfo;
import org.quasara.util.DepotInfo;
import org.quasara.util.Stat;
import org.quasara.util.StatParser;
import org.quasara.util.Value;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * lstore api implementation that forwards calls to a corba proxy.
 */
public final class LstoreCorbaApiImplementation implements LstoreApi {
	/**
	 * Set once in the constructor; the constructor throws instead of leaving it null.
	 */
	private LStoreApi proxy;
	private ORB orb;

	private LStoreApi getProxy() {
		return proxy;
	}
	
	/**
	 * iorFile becomes the single ORB argument; the addressing scheme string is not read by
	 * getObjectRef.
	 */
	public LstoreCorbaApiImplementation(String iorFile) throws Exception {
		init(iorFile);
		String implName = "LStoreApi";
		proxy = getObjectRef(implName, "USE_NAMING_SERVICE");
		
		if (proxy  == null) {
			throw (new Exception(implName));
		}
	}
	

	public void init(String arg) {

		// The ORB receives exactly one argument, and the properties choose JacORB for both the ORB
		// and its singleton.
		String[] orbArgs = new String[1];

		orbArgs[0] = arg;

		Properties props = new Properties();

		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");

		props.put("org.omg.CORBA.ORBSingletonClass",
				"org.jacorb.orb.ORBSingleton");

		orb = ORB.init(orbArgs, props);

	}

	
	public boolean addPOAFile(String fileName,
			String protectedObjectAttribute, String loginid) {		
		
		return getProxy().addPOAFile(fileName, protectedObjectAttribute,
				loginid);
	}


	public boolean addPermission(String operation,
			String protectedObjectAttribute, String userAttribute,
			String loginid) {		
		
		return getProxy().addPermission(operation, protectedObjectAttribute,
				userAttribute, loginid);
	}


	public boolean addProtectedObjectAttribute(
			String protectedObjectAttribute, String loginid) {
		return getProxy().addProtectedObjectAttribute(protectedObjectAttribute, loginid);
	}


	public boolean addUser(String addUserName, String addUserPwd,
			String loginid) {
		return getProxy().addUser(addUserName, addUserPwd, loginid);
	}


	public boolean addUserAttribute(String userAttribute, String userName,
			String loginid) {
		// The proxy takes loginid before userName, the reverse of this method's parameter order.
		return getProxy().addUserAttribute(userAttribute, loginid, userName);
	}


	public boolean addUserAttributeToList(String userAttribute, String loginid) {
		return getProxy().addUserAttributeToList(userAttribute, loginid);
	}


	public boolean changePwd(String changePwduserName, String oldPwd,
			String newPwd, String loginid) {
		return getProxy().changePwd(changePwduserName, oldPwd, newPwd, loginid);
	}


	public boolean delete(String path, String filename, String loginid,
			boolean recursive) {
		return getProxy().delete(path, filename, loginid, recursive);
	}


	public Depot[] getDepotList(String volName) {
		
		// The server sends a serialized DepotInfo array; each entry becomes a Depot built from its
		// IBP host and port, so an empty array gives an empty result.
		DepotInfo[] r = (DepotInfo[]) Value.fromBytes(getProxy().getDepotList(volName)).getValue();
		Depot[] result = new Depot[r.length];
		
		for (int i=0; i<r.length; i++) {
			DepotInfo di = r[i];
			result[i] = new Depot(di.getIBPHost(), di.getIBPPort());
		}
		return result;
	}


	public String getExnode(String pathname, String filename, String loginid) {
		return getProxy().getExnode(pathname, filename, loginid);
	}


	public String getFSSnapshot(String path, String loginid) {
		return getProxy().getFSSnapshot(path, loginid); 
	}


	public UploadFileInfo getWriteCapabilities(String loginid,
			long fileLength, int blockSize, int duration, int redundancyLevel,
			int redundancyDepots, String path, String fileName, String lunId) {
		// Only the sizing, redundancy and lunId values are sent; path and fileName are not passed
		// to the proxy.
		FileInfo res = getProxy().getWriteCapabilities(loginid,
			fileLength, blockSize, duration, redundancyLevel,
			redundancyDepots, lunId);
		
		// res.allocations holds a serialized List of AllocationDetails, which is unpacked and
		// paired with the depot count.
		Value v = Value.fromBytes(res.allocations);
	
		
		int numDepots = res.numberOfDepots;
		
		List<AllocationDetails> caps = (List<AllocationDetails>) v.getValue();
		UploadFileInfo output = new UploadFileInfo(caps, numDepots);
		
		return output;
	}


	public boolean grantPermissions(String fileName, String loginid) {
		// loginid fills two proxy parameters.
		return getProxy().grantPermissions(fileName, loginid, loginid);
	}


	public boolean initialLogin(String uri, String loginid, String password,
			String ipAddress, String bootStrapKeyLocation, String bootStrapKeyPassphrase) {
		// The message is signed before any server call; if signing fails, false is returned and
		// the server is never contacted.
		byte[] sm = getSignedMessage(bootStrapKeyLocation, bootStrapKeyPassphrase);
		if (sm == null) { return false; }
		// The proxy writes a session id into this holder, and it is not passed back to the caller.
		StringHolder newSessionId = new StringHolder();
		return getProxy().initialLogin(loginid, password, ipAddress, sm,
				newSessionId);
	}
	
	/**
	 * Returns null after printing the exception if signing fails, otherwise the SignedMessage
	 * serialized through Value.
	 */
	private byte[] getSignedMessage(String bootStrapKeyLocation, String bootStrapKeyPassphrase) {
		SignedMessage signedMessage;
		try {
			signedMessage = MessageSigner.getSignedMessage(bootStrapKeyLocation,
					bootStrapKeyPassphrase);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] sm = new Value(signedMessage)
				.toBytes();
		
		return sm;
	}


	public boolean initializeFileSystem(String loginid) {
		return getProxy().initializeFileSystem(loginid);
	}


	public boolean login(String uri, String loginid, String sessionId,
			String ipAddress, String bootStrapKeyLocation, String bootStrapKeyPassphrase) {
		byte[] sm = getSignedMessage(bootStrapKeyLocation, bootStrapKeyPassphrase);
		if (sm == null) { return false; }
		// Unlike logout, uri is not forwarded here.
		return getProxy().login(loginid, sessionId, ipAddress, sm);
	}


	public boolean logout(String uri, String loginid, String sessionId,
			String ipAddress) {
		return getProxy().logout(uri, loginid, sessionId, ipAddress);
	}


	public boolean mkDir(String parent, String newDir, String loginid) {
		return getProxy().mkDir(parent, newDir, loginid);
	}


	public boolean putExnode(String directory, String filename,
			String exnode, String loginid) {
		return getProxy().putExnode(directory, filename, exnode, loginid);
	}


	public boolean remoteCopy(String source_path, String source_file,
			String destination_path, String destination_file,
			int duration_secs, int redundancyLevel, int depots, int blockSize,
			String loginid, String destLunId, String srcLunId) {
		return getProxy().remoteCopy(source_path, source_file, destination_path,
				destination_file, duration_secs, redundancyLevel, depots, blockSize, loginid, destLunId, srcLunId);
	}


	public boolean removePOAFile(String fileName,
			String protectedObjectAttribute, String loginid) {
		return getProxy().removePOAFile(fileName, protectedObjectAttribute,
				loginid);
	}


	public boolean removePermission(String operation,
			String protectedObjectAttribute, String userAttribute,
			String loginid) {
		return getProxy().removePermission(operation, protectedObjectAttribute,
				userAttribute, loginid);
	}


	public boolean removeProtectedObjectAttribute(
			String protectedObjectAttribute, String loginid) {
		return getProxy().removeProtectedObjectAttribute(protectedObjectAttribute, loginid);
	}


	public boolean removeUser(String userName, String loginid) {
		return getProxy().removeUser(userName,  loginid);
	}


	public boolean removeUserAttribute(String userName,
			String userAttribute, String loginid) {
		return getProxy().removeUserAttribute(userName, userAttribute, loginid);
	}


	public boolean removeUserAttributeFromList(String userAttribute,
			String loginid) {
		return getProxy().removeUserAttributeFromList(userAttribute, loginid);
	}


	public boolean sendCompletedUpload(String fileName, String path,
			int duration, int redundancyLevel, CompletedSliceList csl,
			String loginid, String lunid) {		
		// The slice list is sent as Value-serialized bytes.
		byte[] compsliceLst = new Value(csl).toBytes( );
		return getProxy().sendCompletedUpload(fileName, path, duration, redundancyLevel, compsliceLst, loginid, lunid);
	}

	/**
	 * The result is a serialized Value holding the stat fields as a Vector of strings.
	 */
	public Stat stat(String pathName, String fileName, String loginid) {
        final byte res[] = getProxy().stat(pathName, fileName, loginid);
        // StatParser turns the decoded string vector into a Stat.
        final Stat s = StatParser.vectorToStat((Vector<String>) Value.fromBytes(res).getValue());
        return s;
	}

	
	public Vector<String> ls(String path, String loginid) {
        // The listing arrives as Value-serialized bytes holding a Vector of strings.
        final Value v = Value.fromBytes(getProxy().ls(path, loginid));
		Vector<String> list = (Vector<String>) v.getValue();
		return list;
	}

	
	public boolean trim(String path, String file, String lunId, String loginId) {
		return getProxy().trim(path, file, lunId, loginId);
	}

	public LStoreApi getObjectRef(String objType, String addressingScheme) throws Exception {
		
		org.omg.CORBA.Object obj;

		// Looks up the "NameService" initial reference and resolves objType plus "Impl"; naming
		// failures propagate as exceptions to the constructor.
		NamingContextExt nc = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));

		obj = nc.resolve(nc.to_name(objType + "Impl"));
		    
		// The helper narrows the generic reference to the typed LStoreApi stub.
		LStoreApi lstoreApi  = LStoreApiHelper.narrow(obj);
		    
		return lstoreApi;
		    
	}


	public int getApiVersion() {
		// A fixed value; the server is not asked.
		return 0;
	}


	public boolean renameFile(String source_path, String source_file, String destination_path, String destination_file, String loginid) {
        // Returns false without a remote call, so renames through this class do not take place.
        return false;
	}
}
