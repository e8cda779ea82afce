/*
 * Client-side proxy for the remote LStoreApi object: every method opens a request named after its
 * operation with a reply expected, writes its arguments, invokes it, and decodes the reply into
 * the return value. Integers go out as 32-bit IDL longs, the one file length as a 64-bit longlong,
 * and byte arrays and FileInfo go through their helper classes. A RemarshalException restarts the
 * whole request from the top of the enclosing loop. Each pass hands its reply stream back in
 * finally, whether decoding succeeded or not. The repository id list is the only state the methods
 * share.
 */
package org.quasara.corba.interfaces;

import org.quasara.corba.types.DataHelper;
import org.quasara.corba.types.FileInfo;
import org.quasara.corba.types.FileInfoHelper;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client stub: each operation writes its arguments in the order LStoreApiPOA reads them and reads
 * the result back. No user exceptions are declared, so an ApplicationException becomes UNKNOWN.
 */
public class _LStoreApiStub extends ObjectImpl implements LStoreApi
{
	/**
	 * Repository ids this proxy answers to; _ids returns this array to ObjectImpl, which uses it
	 * for type checks such as _is_a.
	 */
	private static String[] __ids = {"IDL:org/quasara/corba/interfaces/LStoreApi:1.0"};

	/**
	 * No delegate is attached here, and _request goes through the delegate, so the ORB or a narrow
	 * helper must call _set_delegate before any operation is used.
	 */
	public _LStoreApiStub() {}

	public String[] _ids() {
		return __ids;
	}

	/**
	 * Sends the name of the user to remove, then the caller's login id, and returns the server's
	 * boolean.
	 */
	public boolean removeUser(String remUserName, String loginid) {
		// Repeats until a reply is decoded or an exception other than RemarshalException escapes;
		// a remarshal lands in the empty catch below, and the request is then built and sent again
		// from scratch.
		while (true) {
			InputStream in = null;
			try {
				// true marks the call two-way, so _invoke returns a reply stream to read the
				// result from.
				OutputStream out = _request("removeUser", true);
				out.write_string(remUserName);
				out.write_string(loginid);
				in = _invoke(out);
				// Reads must follow the reply layout exactly; for this operation that layout is a
				// single boolean.
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				// No user exceptions are declared, so any ApplicationException is unexpected and
				// surfaces as the system exception UNKNOWN, carrying the repository id it arrived
				// with.
				throw new UNKNOWN(e.getId());
			} finally {
				// Runs on every path, retries included, so each reply is released before the next
				// attempt; in is still null when _invoke itself threw.
				_releaseReply(in);
			}
		}
	}

	/**
	 * Asks for the exnode text of filename inside pathname; the reply is one string.
	 */
	public String getExnode(String pathname, String filename, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("getExnode", true);
				out.write_string(pathname);
				out.write_string(filename);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_string();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Stores exnode under directory and filename; four strings go out and a boolean comes back.
	 */
	public boolean putExnode(String directory, String filename, String exnode, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("putExnode", true);
				out.write_string(directory);
				out.write_string(filename);
				out.write_string(exnode);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Eleven arguments in fixed order: four path and file strings, four 32-bit integers, the login
	 * id, and then dstlunid before srclunid, as in the parameter list.
	 */
	public boolean remoteCopy(String source_path, String source_file, String destination_path, String destination_file, int durationSecs, int redundancyLevel, int nDepots, int blockSize, String loginid, String dstlunid, String srclunid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("remoteCopy", true);
				out.write_string(source_path);
				out.write_string(source_file);
				out.write_string(destination_path);
				out.write_string(destination_file);
				// write_long emits a 32-bit IDL long, which matches a Java int.
				out.write_long(durationSecs);
				out.write_long(redundancyLevel);
				out.write_long(nDepots);
				out.write_long(blockSize);
				out.write_string(loginid);
				out.write_string(dstlunid);
				out.write_string(srclunid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Creates newDir under parent for the given login id and returns the server's boolean.
	 */
	public boolean mkDir(String parent, String newDir, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("mkDir", true);
				out.write_string(parent);
				out.write_string(newDir);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Returns the stat data as raw bytes decoded by DataHelper; the caller interprets them.
	 */
	public byte[] stat(String pathName, String fileName, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("stat", true);
				out.write_string(pathName);
				out.write_string(fileName);
				out.write_string(loginid);
				in = _invoke(out);
				return DataHelper.read(in);
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Renews a session: the three strings come first, then the signed message, which is written
	 * through DataHelper.
	 */
	public boolean login(String loginid, String oldSessionId, String ipAddress, byte[] signedMessage) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("login", true);
				out.write_string(loginid);
				out.write_string(oldSessionId);
				out.write_string(ipAddress);
				DataHelper.write(out,signedMessage);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the file name, the caller's login id and the user being granted access, in that order.
	 */
	public boolean grantPermissions(String fileName, String loginid, String userName) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("grantPermissions", true);
				out.write_string(fileName);
				out.write_string(loginid);
				out.write_string(userName);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Requests capabilities for a file of fileLength bytes; the reply is a FileInfo struct decoded
	 * by FileInfoHelper.
	 */
	public FileInfo getWriteCapabilities(String loginid, long fileLength, int blockSize, int duration, int redundancyLevel, int redundancyDepots, String lunid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("getWriteCapabilities", true);
				out.write_string(loginid);
				// The only argument in this proxy sent as a 64-bit longlong, so lengths beyond the
				// int range survive.
				out.write_longlong(fileLength);
				out.write_long(blockSize);
				out.write_long(duration);
				out.write_long(redundancyLevel);
				out.write_long(redundancyDepots);
				out.write_string(lunid);
				in = _invoke(out);
				return FileInfoHelper.read(in);
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends path, file, lun id and login id in that order.
	 */
	public boolean trim(String path, String file, String lunId, String loginId) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("trim", true);
				out.write_string(path);
				out.write_string(file);
				out.write_string(lunId);
				out.write_string(loginId);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends operation, object attribute, user attribute and login id; removePermission uses the
	 * same layout.
	 */
	public boolean addPermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("addPermission", true);
				out.write_string(operation);
				out.write_string(protectedObjectAttribute);
				out.write_string(userAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the attribute first, then the caller's login id, then the user it applies to.
	 */
	public boolean addUserAttribute(String userAttribute, String loginid, String userName) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("addUserAttribute", true);
				out.write_string(userAttribute);
				out.write_string(loginid);
				out.write_string(userName);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends only the attribute and the login id.
	 */
	public boolean addUserAttributeToList(String userAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("addUserAttributeToList", true);
				out.write_string(userAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Ends a session identified by sessionId; four strings go out in parameter order.
	 */
	public boolean logout(String uri, String loginid, String sessionId, String ipAddress) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("logout", true);
				out.write_string(uri);
				out.write_string(loginid);
				out.write_string(sessionId);
				out.write_string(ipAddress);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Returns the listing of path as raw bytes decoded through DataHelper.
	 */
	public byte[] ls(String path, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("ls", true);
				out.write_string(path);
				out.write_string(loginid);
				in = _invoke(out);
				return DataHelper.read(in);
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the attribute, then the login id.
	 */
	public boolean addProtectedObjectAttribute(String protectedObjectAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("addProtectedObjectAttribute", true);
				out.write_string(protectedObjectAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the new user's name, then the password string, then the caller's login id.
	 */
	public boolean addUser(String addUserName, String addUserPwd, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("addUser", true);
				out.write_string(addUserName);
				out.write_string(addUserPwd);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Same four strings, in the same order, as addPermission.
	 */
	public boolean removePermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("removePermission", true);
				out.write_string(operation);
				out.write_string(protectedObjectAttribute);
				out.write_string(userAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Only the login id is sent.
	 */
	public boolean initializeFileSystem(String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("initializeFileSystem", true);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * The recursive flag goes last, as an IDL boolean after the three strings.
	 */
	public boolean delete(String path, String filename, String loginid, boolean recursive) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("delete", true);
				out.write_string(path);
				out.write_string(filename);
				out.write_string(loginid);
				out.write_boolean(recursive);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Takes only a lun id and sends no login id; the depot list comes back as raw bytes.
	 */
	public byte[] getDepotList(String lunid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("getDepotList", true);
				out.write_string(lunid);
				in = _invoke(out);
				return DataHelper.read(in);
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * userName precedes userAttribute here, which is the reverse of addUserAttribute's layout.
	 */
	public boolean removeUserAttribute(String userName, String userAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("removeUserAttribute", true);
				out.write_string(userName);
				out.write_string(userAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Returns the snapshot of path as a single string.
	 */
	public String getFSSnapshot(String path, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("getFSSnapshot", true);
				out.write_string(path);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_string();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the user name, the old and new passwords and the caller's login id.
	 */
	public boolean changePwd(String changePwduserName, String oldPwd, String newPwd, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("changePwd", true);
				out.write_string(changePwduserName);
				out.write_string(oldPwd);
				out.write_string(newPwd);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * The only operation with an out parameter: the reply carries the boolean result followed by
	 * the session id, which is stored into the caller's holder, so sessionId must not be null.
	 */
	public boolean initialLogin(String loginid, String Pwd, String ipaddress, byte[] signedMessage, StringHolder sessionId) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("initialLogin", true);
				out.write_string(loginid);
				out.write_string(Pwd);
				out.write_string(ipaddress);
				DataHelper.write(out,signedMessage);
				in = _invoke(out);
				// The return value precedes out parameters in the reply, so it has to be read
				// before the session id.
				boolean result = in.read_boolean();
				sessionId.value = in.read_string();
				return result;
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the attribute, then the login id.
	 */
	public boolean removeUserAttributeFromList(String userAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("removeUserAttributeFromList", true);
				out.write_string(userAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends file name, object attribute and login id.
	 */
	public boolean addPOAFile(String fileName, String protectedObjectAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("addPOAFile", true);
				out.write_string(fileName);
				out.write_string(protectedObjectAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * compsliceLst goes through DataHelper between the two 32-bit integers and the login id.
	 */
	public boolean sendCompletedUpload(String fileName, String path, int duration, int redundancyLevel, byte[] compsliceLst, String loginid, String lunid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("sendCompletedUpload", true);
				out.write_string(fileName);
				out.write_string(path);
				out.write_long(duration);
				out.write_long(redundancyLevel);
				DataHelper.write(out,compsliceLst);
				out.write_string(loginid);
				out.write_string(lunid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Same layout as addPOAFile.
	 */
	public boolean removePOAFile(String fileName, String protectedObjectAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("removePOAFile", true);
				out.write_string(fileName);
				out.write_string(protectedObjectAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}

	/**
	 * Sends the attribute, then the login id.
	 */
	public boolean removeProtectedObjectAttribute(String protectedObjectAttribute, String loginid) {
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = _request("removeProtectedObjectAttribute", true);
				out.write_string(protectedObjectAttribute);
				out.write_string(loginid);
				in = _invoke(out);
				return in.read_boolean();
			} catch (RemarshalException e) {
			} catch (ApplicationException e) {
				throw new UNKNOWN(e.getId());
			} finally {
				_releaseReply(in);
			}
		}
	}
}
