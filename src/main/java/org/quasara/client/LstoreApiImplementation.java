/*
 * Client-side stub that turns each file-system, upload and access-control operation into a named
 * Request, sends it over the connection provided by BaseConnection, and maps the reply back to a
 * Java value. Most public methods follow one path: build a Request with a request name, string
 * attributes and sometimes a serialized Value body, call sendRequest, test the reply with
 * LStoreRequests.statusOK, then decode the reply's data or attributes. I/O failures are caught,
 * printed and turned into a null, false or 0 result rather than rethrown. The login and logout
 * methods also keep a local Session record, keyed by server URI and user name, in step with the
 * session id the server returns.
 */
package org.quasara.client;

import edu.utk.cs.loci.ibp.Depot;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.quasara.ibp.AllocationDetails;
import org.quasara.net.BaseConnection;
import org.quasara.net.Request;
import org.quasara.security.MessageSigner;
import org.quasara.security.SignedMessage;
import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.UploadFileInfo;
import org.quasara.util.DepotInfo;
import org.quasara.util.Display;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Stat;
import org.quasara.util.Value;

/**
 * Adds no instance fields of its own; the server address is handed to BaseConnection, and each
 * method is a self-contained round trip through its sendRequest.
 */
public class LstoreApiImplementation extends BaseConnection implements
		LstoreApi {

    /**
     * Explicit serialization id, so the serialized form does not rely on an id computed from the
     * class shape.
     */
    private static final long serialVersionUID = 0;

	/**
	 * Accepts a ready-made socket address; when the address was built from a bare IP, getHostName
	 * in the log line may perform a reverse lookup.
	 */
	public LstoreApiImplementation(InetSocketAddress addr) {
		super(addr);
		Log.debug("connecting to " + addr.getHostName());
	}

	public LstoreApiImplementation(String hostname, int port) {
		// The InetSocketAddress constructor tries to resolve the host at once and leaves the
		// address unresolved instead of throwing if that fails; a port outside 0–65535 raises
		// IllegalArgumentException.
		super(new InetSocketAddress(hostname, port));
		Log.debug("connecting to " + hostname);
	}

    /**
     * Send a request to the server asking for the exnode represented by the pathname and filename
     */
    public String getExnode(String pathname, String filename, String loginid) {
        // Stays null unless the reply status is OK, so a refused request returns null just like an
        // I/O failure.
        String result = null;
        try {
            Request req = new Request();
            req.setRequest("get exnode");
            req.addAttribute("source_path", pathname);
            req.addAttribute("source_filename", filename);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                // The reply body is a serialized Value whose content is cast to String; a
                // different content type would raise ClassCastException, which neither catch
                // handles.
                org.quasara.util.Value v = org.quasara.util.Value.fromBytes(res.getData());
                result = (String)v.getValue();
            }
            return result;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * send the exnode of the given file to the server
     */
    public boolean putExnode(String directory, String filename, String exnode, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("put exnode");
            req.addAttribute("destination_path", directory);
            req.addAttribute("destination_filename", filename);
            req.addAttribute("loginid", loginid);
            // The exnode text travels as a serialized Value in the request body rather than as an
            // attribute.
            req.setData(new org.quasara.util.Value(exnode));
            Request res = sendRequest(req);
            // A refused request shows a message and returns false, the same result as an I/O
            // failure, so callers cannot tell the two apart.
            if(!LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Cannot perform this operation");
                return false;
            }
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * returns a list of the depots that the server is keeping track of
     */
    public Depot[] getDepotList(String volName) {
        Depot[] result = null;
        Request req = new Request();
        req.setRequest("get depot list");
        // The volume name is sent under the 'destination lun' key, the same key the upload and
        // copy requests use for their target volume.
        req.addAttribute("destination lun", volName);
        Request res = null;
        try {
            // The send has its own try, so the decoding below runs only after a reply has actually
            // arrived.
            res = sendRequest(req);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Each DepotInfo becomes a Depot built from its IBP host and port, keeping the server's
        // order. Null is returned when sending fails or the server answers an error.
        if (!LStoreRequests.statusOK(res)) {
            return null;
        }
        Value v = Value.fromBytes(res.getData());
        // The reply body holds a DepotInfo array; an empty array yields an empty Depot array, not
        // null, e.g. two DepotInfo entries give a Depot array of length 2.
        DepotInfo[] r = (DepotInfo[]) v.getValue();
        result = new Depot[r.length];
        for( int i = 0; i < r.length; i++) {
            DepotInfo di = r[i];
            result[i] = new Depot(di.getIBPHost(), di.getIBPPort());
        }
        return result;
    }


    public Stat stat(String pathname, String fileName, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("get stat");
            req.addAttribute("loginid", loginid);
            req.addAttribute("path", pathname);
            req.addAttribute("filename", fileName);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                byte[] data = res.getData();
                // An OK reply may still carry no body; that case returns null before
                // Value.fromBytes is reached.
                if(data == null) return null;
                Value v = Value.fromBytes(data);
                // The stat fields arrive as a Vector of strings, which StatParser turns into a
                // Stat; because of erasure the cast checks only that it is a Vector, not its
                // element type.
                Vector<String> list = (Vector<String>) v.getValue();
                return org.quasara.util.StatParser.vectorToStat(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getFSSnapshot(String path, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("get filesystem snapshot");
            req.addAttribute("loginid" , loginid);
            req.addAttribute("path",path);
            Request res = sendRequest(req);
            // A non-OK status is raised as a plain Exception so that it falls into the second
            // catch, which prints it; every failure path then ends at the null return.
            if(LStoreRequests.statusOK(res)) {
                Value v = Value.fromBytes(res.getData());
                // The whole snapshot is one String decoded from the reply body.
                String snapshot = (String) v.getValue();
                return snapshot;
            } else throw new Exception("Could not do get fs snapshot operation");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public Vector<String> ls(String path, String loginid) {
        // Uses the version-0 listing, which decodes a serialized Vector from the reply body; the
        // version-1 form below reads a newline-separated 'payload' attribute instead.
        return ls_v0(path, loginid);
    }

    private Vector<String> ls_v1(String path, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("get directory list");
            // The version attribute asks for the listing as a single string in the 'payload'
            // attribute.
            req.addAttribute("version", Integer.toString(1));
            req.addAttribute("loginid" , loginid);
            req.addAttribute("path",path);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                String response = res.getAttribute("payload");
                Vector<String> list = new Vector<String>(
                        Arrays.asList(response.split("\n")));
                return list;
            } else {

                    // A refused request only prints a message; the method then returns null.
                    Display.infoline("Could not do ls operation");
                }
            } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Vector<String> ls_v0(String path, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("get directory list");
            // No version attribute is sent here, which is what distinguishes this listing request
            // from the version-1 one.
            req.addAttribute("loginid" , loginid);
            req.addAttribute("path",path);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                Value v = Value.fromBytes(res.getData());
                // The listing arrives as a serialized Vector of entry strings in the reply body.
                Vector<String> list = (Vector<String>) v.getValue();
                return list;
            } else {
                            Display.infoline("Could not do ls operation");
                        }
                    } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * create a directory in the metatdata server
     */
    public boolean mkDir(String parent, String newDir, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("put create directory");
            // The directory is named by its parent path plus the new name, sent as two separate
            // attributes.
            req.addAttribute("path", parent);
            req.addAttribute("new_dir", newDir);
            req.addAttribute("loginid",loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                // True only on an OK status; a refused request or an I/O failure both give false.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * delete a file on the server
     */
    public boolean delete(String path, String filename, String loginid,
                          boolean recursive) {
        try {
            Request req = new Request();
            // The recursive flag changes only the request name; the path, file name and loginid
            // attributes are the same in both cases.
            if(recursive) {
                req.setRequest("misc");
            } else {
                req.setRequest("delete file");
            }
            req.addAttribute("path", path);
            req.addAttribute("file_name", filename);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean initialLogin(String uri, String username, String password, String ipAddress,
            String bootStrapKeyLocation, String bootStrapKeyPassphrase) {
        try {
            // The bootstrap key at the given location is used with its passphrase to produce a
            // signed message; a GeneralSecurityException from signing is caught below and the
            // method returns false without contacting the server.
            Request req = getLoginRequest(username, ipAddress,
                    MessageSigner.getSignedMessage(bootStrapKeyLocation, bootStrapKeyPassphrase));
            // The password is the only attribute that distinguishes this first login from a
            // session login.
            req.addAttribute("password", password);
            // An empty previous session id is passed, so any non-empty id in the reply differs
            // from it and a new session id file is written.
            return performLogin(uri, username, req, "");
        } catch (IOException ioe) {
            // Unlike the other methods, an I/O failure here is shown to the user as a message
            // instead of a stack trace.
            Display.showError(ioe.getMessage());
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
        }
        return false;
    }
    
    public boolean addUser(String addUsername, String addPassword, String loginid) {
    	
    	try {
			Request req = new Request();
		    // The new account's name and password go as attributes alongside the caller's loginid;
		    // the outcome is also reported to the user through Display.
		    req.setRequest("add_user");
		    req.addAttribute("loginid",loginid);
		    req.addAttribute("add_username", addUsername);
		    req.addAttribute("password", addPassword);
		    Request res = sendRequest(req);
		    if(LStoreRequests.statusOK(res)) {
			    org.quasara.util.Display.infoline("User '" + addUsername + "' added successfully");
			    return true;
		    }
		    // Reached only when the reply status is not OK; an I/O failure skips this message and
		    // only prints the stack trace.
		    org.quasara.util.Display.infoline("User '" + addUsername + "' not added");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
    
    public boolean removeUser(String userName, String loginid) {
    	try {
			Request req = new Request();
		    req.setRequest("remove_user");
		    // The account to remove is named under 'remove_username', separate from the loginid of
		    // the caller.
		    req.addAttribute("remove_username", userName);
		    req.addAttribute("loginid",loginid);
		    Request res = sendRequest(req);
		    if(LStoreRequests.statusOK(res)) {
			    org.quasara.util.Display.infoline("User '" + userName + "' removed successfully");
			    return true;
		    }
		    org.quasara.util.Display.infoline("User '" + userName + "' not removed");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
    
    public boolean changePwd(String userName, String oldPwd, String newPwd, String loginid) {
    	try {
			Request req = new Request();
		    // Both old and new passwords are sent; the client makes no comparison of its own, so
		    // success depends entirely on the reply status.
		    req.setRequest("change_pwd");
		    req.addAttribute("loginid",loginid);
		    req.addAttribute("user", userName);
		    req.addAttribute("oldPwd", oldPwd);
		    req.addAttribute("newPwd", newPwd);
		    Request res = sendRequest(req);
		    if(LStoreRequests.statusOK(res)) {
			    org.quasara.util.Display.infoline("Password for user '" + userName + "' changed successfully");
			    return true;
		    }
		    org.quasara.util.Display.infoline("Password could not be changed for user '" + userName + "'");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
    
    /**
     * The file name and login id are sent, the login id also as the user the server reads; the
     * permission itself is decided by the server.
     */
    public boolean grantPermissions(String fileName, String loginid) {
    	try {
    		Request req = new Request();
    		req.setRequest("grant_permission");
    		req.addAttribute("file_name", fileName);
    		req.addAttribute("user", loginid);
    		req.addAttribute("loginid", loginid);
    		org.quasara.util.Display.infoline("Going to server following details : " + fileName);
    		// The informational line above is printed before sending, so the user sees the file
    		// name even when the send then fails.
    		Request res = sendRequest(req);
    		if(LStoreRequests.statusOK(res)) {
			    org.quasara.util.Display.infoline("Changed permissions for file '" + fileName + "' successfully");
			    return true;
		    }
    		org.quasara.util.Display.infoline("Could not change permissions of file '" + fileName + "'");
    	} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }

    public boolean login(String uri, String userName, String sessionId, String ipAddress, String bootStrapKeyLocation, String bootStrapKeyPassphrase) {
        try {
            // Uses the same bootstrap signing as initialLogin, so both kinds of login carry a
            // signed message when one is produced.
            Request req = getLoginRequest(userName, ipAddress, MessageSigner.getSignedMessage(bootStrapKeyLocation, bootStrapKeyPassphrase));
            // The current session id takes the place of a password.
            req.addAttribute("enc_session_id", sessionId);
            // The current session id is passed on so performLogin can tell whether the server kept
            // it or issued a new one.
            return performLogin(uri, userName, req, sessionId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
        }
        return false;
    }

    /**
     * Shared start of both login requests: names the user as loginid and attaches the signed
     * message as a serialized Value body when one exists; a null message leaves the request
     * without a body.
     */
    private Request getLoginRequest(String userName, String ipAddress, SignedMessage m) {
        Request req = new Request();
        req.setRequest("login");
        req.addAttribute("loginid", userName);
        if (m!= null) {
            req.setData(new Value(m));
            Log.trace(m.toString());
        }
        return req;
    }

    /**
     * Brings the local session record in line with the reply. For an OK reply with an id that
     * differs from oldSessionId, a new session id file is written; with the same id, the existing
     * file is refreshed, or recreated if missing. An OK reply without an id removes the local
     * session and returns false. Example: old "s1", reply "s2" gives a new file for s2 and true.
     */
    private boolean performLogin(String uri, String userName, Request req, String oldSessionId) throws UnknownHostException, IOException {
        Request res = sendRequest(req);
        if(LStoreRequests.statusOK(res)) {
            String sessionid = res.getAttribute("enc_session_id");
            Session sess = new Session(uri, userName);
            // A non-OK status skips all session handling, leaving any local session file
            // untouched.
            if (sessionid != null) {
                if (!sessionid.equals(oldSessionId)) sess.createNewSessionIdFile(sessionid);
                else if (sess.checkSessionIdExists()) sess.refreshSession();
                else sess.createNewSessionIdFile(sessionid);
                return true;
            } else sess.removeSessionId();
        }
        return false;
    }

    /**
     * Succeeds only when the reply is OK and carries 'enc_session_id'; only then is the local
     * session removed, so any other reply leaves the local session file in place and returns
     * false.
     */
    public boolean logout(String uri, String userName, String sessionId, String ipAddress) {
        try{
            Request req = new Request();
            req.setRequest("logout");
            req.addAttribute("loginid", userName);
            req.addAttribute("enc_session_id", sessionId);
            req.addAttribute("ip_Address", ipAddress);
            // The caller's session id and IP address are sent along with the user name.
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                String sessionid = res.getAttribute("enc_session_id");
                if (sessionid != null){
                    Session sess = new Session(uri, userName);
                    sess.checkSessionIdExists();
                    sess.removeSessionId();
                    org.quasara.util.Display.infoline("User '" + userName + "' logged out");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * asks the server to create the allocations needed to upload a file
     */
    public UploadFileInfo getWriteCapabilities(String loginid, long fileLength, int blockSize,
                                               int duration, int redundancyLevel, int redundancyDepots,
                                               String path, String fileName, String lunId) {
        // Stays null unless the reply status is OK, which is how callers detect a refused or
        // failed allocation.
        UploadFileInfo output = null;
        try {
            Request req = new Request();
            req.setRequest("create allocations");
            // All numeric settings are sent as decimal strings, e.g. a 10485760-byte file with
            // 1048576-byte blocks sends "10485760" and "1048576".
            req.addAttribute("total number of bytes", Long.toString(fileLength));
            req.addAttribute("block size in bytes", Integer.toString(blockSize));
            req.addAttribute("duration", Integer.toString(duration));
            req.addAttribute("redundancy level", Integer.toString(redundancyLevel));
            req.addAttribute("redundancy depots", Integer.toString(redundancyDepots));
            req.addAttribute("path", path);
            req.addAttribute("file_name", fileName);
            req.addAttribute("loginid", loginid);
            req.addAttribute("destination lun", lunId);
            Log.trace("Sending :" + req.toString());
            Request res = sendRequest(req);
            if (LStoreRequests.statusOK(res)) {
                Value v = Value.fromBytes(res.getData());
                // The depot count comes from an attribute, trimmed before parsing so padding such
                // as " 4\n" still yields 4.
                int numDepots = Integer.parseInt(res.getAttribute("number of depots").trim());
                // The reply body holds the list of AllocationDetails, which is paired with the
                // depot count in the returned UploadFileInfo.
                List<AllocationDetails> caps = (List<AllocationDetails>) v.getValue();
                output = new UploadFileInfo(caps, numDepots);
            } else {
                // The server's 'error_status' attribute is shown to the user, and null is
                // returned.
                Display.showError("getWriteCapabilities received " + res.getAttribute("error_status"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Sends the list of uploaded file regions to the server to confirm the allocations.
     */
    public boolean sendCompletedUpload(String fileName, String path, int duration,
                                    int redundancyLevel, CompletedSliceList csl,
                                    String loginid, String lunId) {
        // The request is created before the try but only filled in inside it; the slice list is
        // what confirms the uploaded regions.
        Request req = new Request();
        try {
            req.setRequest("confirm allocations");
            req.addAttribute("source_filename", fileName);
            req.addAttribute("loginid", loginid);
            req.addAttribute("source_path", path);
            req.addAttribute("duration", Integer.toString(duration));
            req.addAttribute("redundancy level", Integer.toString(redundancyLevel));
            req.addAttribute("destination lun", lunId);
            // The slice list is wrapped in a Value and serialized with toBytes, so it travels as
            // raw bytes in the request body.
            req.setData(new Value(csl).toBytes());
            Request res = sendRequest(req);
            // The result is the reply status alone; no body is read from the reply.
            return LStoreRequests.statusOK(res);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the server to format the file system.
     */
    public boolean initializeFileSystem(String loginid) {
        try {
            Request req = new Request();
            // Only the caller's loginid is sent; the request is traced before sending, and the
            // result is the reply status alone.
            req.setRequest("format filesystem");
            req.addAttribute("loginid",loginid);
            Log.trace(req.toString());
            Request res = sendRequest(req);
            return LStoreRequests.statusOK(res);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeUserAttributeFromList(String userAttribute, String loginid) {
        try {
            Request req = new Request();
            // Acts on the shared list of user attributes, unlike removeUserAttribute below, which
            // also names a user.
            req.setRequest("remove user attribute list");
            req.addAttribute("user_attribute", userAttribute);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Removed User Attribute '" + userAttribute + "' from list successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not remove user attribute '" + userAttribute + "'");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeUserAttribute(String userName, String userAttribute, String loginid) {
        try {
            Request req = new Request();
            // Sends the attribute together with the user it applies to, under the 'user' key.
            req.setRequest("remove user attribute");
            req.addAttribute("user_attribute", userAttribute);
            req.addAttribute("user",userName);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Removed User Attribute '" + userAttribute + "' successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not remove user attribute '" + userAttribute + "'");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeProtectedObjectAttribute(String protectedObjectAttribute, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("remove protected object attribute");
            // Protected object attributes are sent under the 'poa' key; a refusal is reported
            // through showError rather than infoline.
            req.addAttribute("poa", protectedObjectAttribute);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Removed protected object attribute '" + protectedObjectAttribute + "' successfully");
                return true;
            }
            org.quasara.util.Display.showError("Could not remove protected object attribute '" + protectedObjectAttribute + "'");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addUserAttributeToList(String userAttribute, String loginid) {
        try {
            Request req = new Request();
            // The counterpart of removeUserAttributeFromList, using the same 'user_attribute' key.
            req.setRequest("add user attribute list");
            req.addAttribute("user_attribute", userAttribute);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Added User attribute '" + userAttribute + "' to List successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not add user attribute '" + userAttribute + "' to the list");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addUserAttribute(String userAttribute, String userName, String loginid) {
        try {
            Request req = new Request();
            // Same keys as removeUserAttribute, so an attribute added here can be removed there
            // with identical arguments.
            req.setRequest("add user attribute");
            req.addAttribute("user_attribute", userAttribute);
            req.addAttribute("user", userName);
            req.addAttribute("loginid",loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Added User attribute '" + userAttribute + "' successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not add user attribute '" + userAttribute + "'");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addProtectedObjectAttribute(String protectedObjectAttribute, String loginid) {
        try {
            Request req = new Request();
            req.setRequest("add protected object attribute");
            // Uses the same 'poa' key as removeProtectedObjectAttribute and also reports a refusal
            // through showError.
            req.addAttribute("poa", protectedObjectAttribute);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if (LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Added Protected Object attribute '" + protectedObjectAttribute + "' successfully");
                return true;
            }
            org.quasara.util.Display.showError("Could not add protected object attribute '" + protectedObjectAttribute + "'");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removePermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid) {
        try {
            Request req = new Request();
            // A permission is identified by the triple of operation, protected object attribute
            // and user attribute; addPermission below sends the same triple.
            req.setRequest("remove permission");
            req.addAttribute("operation", operation);
            req.addAttribute("poa", protectedObjectAttribute);
            req.addAttribute("user_attribute", userAttribute);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Removed Permission successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not remove permission");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addPermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid) {
        try {
            Request req = new Request();
            // Same three keys as removePermission, so the two requests differ only in their
            // request name.
            req.setRequest("add permission");
            req.addAttribute("operation", operation);
            req.addAttribute("poa", protectedObjectAttribute);
            req.addAttribute("user_attribute", userAttribute);
            req.addAttribute("loginid", loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Added Permission successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not add permission");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addPOAFile(String fileName, String protectedObjectAttribute, String loginid) {
        try {
            Request req = new Request();
            // Sends the file name together with a protected object attribute under the 'poa' key;
            // removePOAFile below uses the same two keys.
            req.setRequest("add poa file");
            req.addAttribute("poa", protectedObjectAttribute);
            req.addAttribute("file_name", fileName);
            req.addAttribute("loginid",loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Added file successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not add file");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removePOAFile(String fileName, String protectedObjectAttribute, String loginid) {
        try {
            Request req = new Request();
            // Mirrors addPOAFile with the same 'poa' and 'file_name' keys, differing only in the
            // request name.
            req.setRequest("remove poa file");
            req.addAttribute("poa", protectedObjectAttribute);
            req.addAttribute("file_name", fileName);
            req.addAttribute("loginid",loginid);
            Request res = sendRequest(req);
            if(LStoreRequests.statusOK(res)) {
                org.quasara.util.Display.infoline("Removed file successfully");
                return true;
            }
            org.quasara.util.Display.infoline("Could not remove file");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean remoteCopy(String source_path, String source_file,
			String destination_path, String destination_file, int duration_secs,
			int redundancyLevel, int nDepots,
			int blockSize, String loginid, String destLunId, String srcLunId) {
    	Request request = new Request();
		request.setRequest("copy file");
		
		request.addAttribute("destination_path", source_path);
		request.addAttribute("destination_filename", source_file);

		request.addAttribute("source_path", destination_path);
		request.addAttribute("source_filename", destination_file);
		
		// The numeric settings use the same attribute keys and decimal-string form as
		// getWriteCapabilities.
		request.addAttribute("redundancy level", Integer.toString(redundancyLevel));
		request.addAttribute("duration", Integer.toString(duration_secs));
		request.addAttribute("redundancy depots",Integer.toString(nDepots));
		request.addAttribute("block size in bytes", Integer.toString(blockSize));
		
		request.addAttribute("loginid", loginid);
		request.addAttribute("destination lun", destLunId);
        // The source volume is optional: a null srcLunId leaves the attribute out entirely instead
        // of sending null.
        if (srcLunId != null) request.addAttribute("source lun", srcLunId);
		
		try {
			Log.trace("sending request: " + request);
			Request response = sendRequest(request);
            // The result is the reply status alone; I/O failures are printed and give false.
            return LStoreRequests.statusOK(response);
        } catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return false;
	}

    public boolean trim(String path, String file, String lunId, String loginId) {
        Request request = new Request();
        request.setRequest("trim");

        // The file is named with the destination_* keys and its volume with 'destination lun'.
        request.addAttribute("destination_path", path);
        request.addAttribute("destination_filename", file);

        request.addAttribute("loginid", loginId);
        request.addAttribute("destination lun", lunId);

        try {
			Log.trace("sending request: " + request);
			Request response = sendRequest(request);
			// The result is the reply status alone; no body or attribute is read from the reply.
			return LStoreRequests.statusOK(response);
        } catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

        return false;
    }

    /**
     * Returns the api version of the server.
     * @return returns the api version of the server
     */
    public int getApiVersion() {
        Request request = new Request();
        request.setRequest("get api version");
        try {
            // The reply status is not consulted; the version comes only from the 'payload'
            // attribute. A missing payload, an I/O failure or a non-numeric payload all give 0,
            // e.g. "3" gives 3 and "abc" gives 0.
            Request response = sendRequest(request);
            String  payload = response.getAttribute("payload");
            if (payload == null) return 0;
            else return Integer.parseInt(payload);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return 0;
	}

    public boolean renameFile(String source_path, String source_file,
			String destination_path, String destination_file, String loginid) {
        Request request = new Request();
        request.setRequest("move file");

        // Each source_ and destination_ parameter is sent under the attribute key of the same
        // name.
        request.addAttribute("destination_path", destination_path);
        request.addAttribute("destination_filename", destination_file);

        request.addAttribute("source_path", source_path);
        request.addAttribute("source_filename", source_file);

        request.addAttribute("loginid", loginid);

        try {
            Log.trace("sending request: " + request);
            Request response = sendRequest(request);
            // The result is the reply status alone; I/O failures are printed and give false.
            return LStoreRequests.statusOK(response);
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return false;
	}
}
