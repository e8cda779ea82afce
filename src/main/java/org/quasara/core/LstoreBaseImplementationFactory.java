/*
 * Turns each incoming network request into a transaction object for the storage server to run.
 * getTransaction passes the request to createTransaction, which matches the request type string
 * against a fixed set of names and calls one private builder for it. Each builder reads named
 * string attributes, and sometimes the binary data payload, then hands them to a new transaction
 * together with the shared ApiFactory, the depot store, this server's address or the default
 * volume. An unknown type gets an ErrorTransaction. Only the stat builder draws from the shared
 * transaction pool, and some builders return null when a lookup or parse fails.
 */
package org.quasara.core;

import java.net.InetSocketAddress;

import org.quasara.exception.BadPathException;
import org.quasara.lserver.DepotStore;
import org.quasara.lserver.DepotStoreLun;
import org.quasara.lserver.GlobalRegistry;
import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.net.TransactionFactory;
import org.quasara.security.AddFileProtectedObjectAttributeTransaction;
import org.quasara.security.AddPermissionTransaction;
import org.quasara.security.AddProtectedObjectAttributeTransaction;
import org.quasara.security.AddUserAttributeListTransaction;
import org.quasara.security.AddUserAttributeTransaction;
import org.quasara.security.AddUserTransaction;
import org.quasara.security.ChangePwdTransaction;
import org.quasara.security.GrantPermissionTransaction;
import org.quasara.security.LoginTransaction;
import org.quasara.security.LogoutTransaction;
import org.quasara.security.RemoveFileProtectedObjectAttributeTransaction;
import org.quasara.security.RemovePermissionTransaction;
import org.quasara.security.RemoveProtectedObjectAttributeTransaction;
import org.quasara.security.RemoveUserAttributeListTransaction;
import org.quasara.security.RemoveUserAttributeTransaction;
import org.quasara.security.RemoveUserTransaction;
import org.quasara.security.SignedMessage;
import org.quasara.transport.CompletedSliceList;
import org.quasara.util.FileID;
import org.quasara.util.GroupedObjectPool;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Value;

public class LstoreBaseImplementationFactory implements TransactionFactory {

    /**
     * Shared by every request; builders either pass it as is or pair it with a lun name in a
     * DepotStoreLun.
     */
    private final DepotStore depotStore;

    /**
     * Lun name used whenever a request carries no "destination lun" (or, for copy, no "source
     * lun") attribute.
     */
    private final String defaultVolume;

    /**
     * This server's address, given only to copy and create-mappings transactions.
     */
    private final InetSocketAddress myAddr;

    /**
     * Passed into most transactions; allocate, register-depot, list-depots, version and error
     * transactions do not receive it.
     */
    private final ApiFactory apiFactory;

    /**
     * Pool from the global registry, keyed by a string; in this class only getStatTransaction
     * takes objects from it.
     */
    private final GroupedObjectPool<String, Transaction> transactionPool = GlobalRegistry.getRegistry()
            .getTransactionPool();

    /**
     * Stores the four collaborators as given; none is checked for null.
     */
    public LstoreBaseImplementationFactory(DepotStore ds, InetSocketAddress addr, String defaultVol,
            ApiFactory apiFactory) {
        this.depotStore = ds;
        this.myAddr = addr;
        this.defaultVolume = defaultVol;
        this.apiFactory = apiFactory;
    }

    /**
     * Builds a transaction for every call; only a stat request may return a pooled instance
     * instead of a new one.
     */
    public Transaction getTransaction(Request req) {
        return this.createTransaction(req);
    }

    /**
     * The body is empty, so transactions are not returned to transactionPool here.
     */
    public void releaseTransaction(Transaction t) {
    }

    /**
     * Reads the version before dispatch, so a non-numeric "version" attribute throws before any
     * request type is examined. Matching uses case-sensitive String.equals: "Trim" would fall
     * through to ErrorTransaction. The version is only passed on for "get directory list".
     */
    protected Transaction createTransaction(Request request) {
        Transaction res = null;
        String requestType = request.getRequest();

        int version = this.getRequestVersion(request);

        Log.info("Received: " + requestType);

        if (requestType.equals("put exnode")) {
            res = getWriteTransaction(request);
        } else if (requestType.equals("get exnode")) {
            res = getReadTransaction(request);
        } else if (requestType.equals("get directory list")) {
            res = getLsTransaction(request, version);
        } else if (requestType.equals("put create directory")) {
            res = getMkdirTransaction(request);
        } else if (requestType.equals("delete file")) {
            res = getDeleteTransaction(request);
        } else if (requestType.equals("move file")) {
            res = getMoveTransaction(request);
        } else if (requestType.equals("copy file")) {
            res = getCopyTransaction(request);
        } else if (requestType.equals("trim")) {
            res = getTrimTransaction(request);
        } else if (requestType.equals("misc")) {
            res = getMiscTransaction(request);
        } else if (requestType.equals("get stat")) {
            res = getStatTransaction(request);
        } else if (requestType.equals("get depot list")) {
            res = getListDepotTransaction(request);
        } else if (requestType.equals("put depot status")) {
            res = getRegisterDepotTransaction(request);
        } else if (requestType.equals("login")) {
            res = getLoginTransaction(request);
        } else if (requestType.equals("logout")) {
            res = getLogoutTransaction(request);
        } else if (requestType.equals("add_user")) {
            res = getAddUserTransaction(request);
        } else if (requestType.equals("remove_user")) {
            res = getRemoveUserTransaction(request);
        } else if (requestType.equals("change_pwd")) {
            res = getChangePwdTransaction(request);
        } else if (requestType.equals("grant_permission")) {
            res = getGrantPermissionTransaction(request);
        } else if (requestType.equals("create allocations")) {
            res = getAllocateFileTransaction(request);
        } else if (requestType.equals("confirm allocations")) {
            res = getCreateMappingsTransaction(request);
        } else if (requestType.equals("report parity creation")) {
            res = getReportParityTransaction(request);
        } else if (requestType.equals("format filesystem")) {
            res = getFormatTransaction(request);
        }
        // POA functions
        else if (requestType.equals("add poa file")) {
            res = getAddFileProtectedObjectAttributeTransaction(request);
        } else if (requestType.equals("remove poa file")) {
            res = getRemoveFileProtectedObjectAttributeTransaction(request);
        } else if (requestType.equals("add permission")) {
            res = getAddPermissionTransaction(request);
        } else if (requestType.equals("remove permission")) {
            res = getRemovePermissionTransaction(request);
        } else if (requestType.equals("add protected object attribute")) {
            res = getAddProtectedObjectAttributeTransaction(request);
        } else if (requestType.equals("remove protected object attribute")) {
            res = getRemoveProtectedObjectAttributeTransaction(request);
        } else if (requestType.equals("add user attribute")) {
            res = getAddUserAttributeTransaction(request);
        } else if (requestType.equals("remove user attribute")) {
            res = getRemoveUserAttributeTransaction(request);
        } else if (requestType.equals("add user attribute list")) {
            res = getAddUserAttributeListTransaction(request);
        } else if (requestType.equals("remove user attribute list")) {
            res = getRemoveUserAttributeListTransaction(request);
        } else if (requestType.equals("get filesystem snapshot")) {
            res = getGetFSSnapshotTransaction(request);
        } else if (requestType.equals("get api version")) {
            // Needs nothing from the request, so no attributes are read.
            res = new GetVersionTransaction();
        } else {
            // Any type string not listed above ends up here rather than returning null.
            res = new ErrorTransaction();
        }
        return res;
    }

    private Transaction getMoveTransaction(Request request) {
        String destPath = request.getAttribute("destination_path");
        String destFileName = request.getAttribute("destination_filename");
        String srcPath = request.getAttribute("source_path");
        String srcFileName = request.getAttribute("source_filename");
        String loginid = request.getAttribute("loginid");
        // The request type is fixed here rather than read back from the request.
        String req_type = "move file";
        return new MoveTransaction(this.getApiFactory(), srcPath, srcFileName, destPath, destFileName, loginid,
                req_type);
    }

    /**
     * A "version" of "2" yields 2; an absent attribute yields 0. Integer.parseInt throws
     * NumberFormatException for text such as "v2", and that exception leaves createTransaction.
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

    private Transaction getCopyTransaction(Request request) {
        String srcPath = request.getAttribute("destination_path");
        String srcFileName = request.getAttribute("destination_filename");
        String destPath = request.getAttribute("source_path");
        String destFileName = request.getAttribute("source_filename");
        // Integer.parseInt throws NumberFormatException if any of these four attributes is missing
        // or non-numeric, so no transaction is built.
        int faultTolerance = Integer.parseInt(request.getAttribute("redundancy level"));
        int duration = Integer.parseInt(request.getAttribute("duration"));
        int depotsNeeded = Integer.parseInt(request.getAttribute("redundancy depots"));
        int blockSize = Integer.parseInt(request.getAttribute("block size in bytes"));
        String lunId = request.getAttribute("destination lun");
        String srcLunId = request.getAttribute("source lun");
        String loginid = request.getAttribute("loginid");
        String req_type = "copy file";

        // The two lun names default independently, so a request may set one and leave the other on
        // the default volume.
        if (lunId == null) {
            lunId = this.defaultVolume;
        }

        if (srcLunId == null) {
            srcLunId = this.defaultVolume;
        }

        // Two separate DepotStoreLun views over the same depot store are built, one for each lun
        // name.
        return new CopyTransaction(this.getApiFactory(), srcPath, srcFileName, destPath, destFileName, faultTolerance,
                new DepotStoreLun(this.depotStore, srcLunId), new DepotStoreLun(this.depotStore, lunId), duration,
                depotsNeeded, blockSize, this.myAddr, loginid, req_type);
    }

    private Transaction getTrimTransaction(Request request) {
        String path = request.getAttribute("destination_path");
        String filename = request.getAttribute("destination_filename");
        String lunId = request.getAttribute("destination lun");
        String loginid = request.getAttribute("loginid");
        // Always "trim" here, because createTransaction only calls this builder for that type.
        String req_type = request.getRequest();

        if (lunId == null) {
            lunId = this.defaultVolume;
        }

        return new TrimTransaction(loginid, req_type, this.getApiFactory(), path, filename, new DepotStoreLun(
                this.depotStore, lunId));
    }

    private Transaction getAddFileProtectedObjectAttributeTransaction(Request request) {
        String poa = request.getAttribute("poa");
        String file_name = request.getAttribute("file_name");
        String loginid = request.getAttribute("loginid");
        // Resolves the file name to a FileID through the file namespace before the transaction
        // exists, so the transaction receives an ID rather than a name.
        LstoreFileSystem.FsClass ftype = LstoreFileSystem.FsClass.file;
        LstoreFile lfile = new LstoreFile(file_name);
        FileID fileId;
        try {
            fileId = this.getApiFactory().getNamespace(ftype).getFileID(lfile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new AddFileProtectedObjectAttributeTransaction(this.getApiFactory(), fileId, poa, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getRemoveFileProtectedObjectAttributeTransaction(Request request) {
        String poa = request.getAttribute("poa");
        String file_name = request.getAttribute("file_name");
        String loginid = request.getAttribute("loginid");
        // Same FileID lookup as the add variant; a failed lookup also returns null.
        LstoreFileSystem.FsClass ftype = LstoreFileSystem.FsClass.file;
        LstoreFile lfile = new LstoreFile(file_name);
        FileID fileId;
        try {
            fileId = this.getApiFactory().getNamespace(ftype).getFileID(lfile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new RemoveFileProtectedObjectAttributeTransaction(this.getApiFactory(), fileId, poa, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getAddPermissionTransaction(Request request) {
        String poa = request.getAttribute("poa");
        String operation = request.getAttribute("operation");
        String user_attribute = request.getAttribute("user_attribute");
        String loginid = request.getAttribute("loginid");
        // The attributes are passed in a different order from how they are read: operation comes
        // before poa.
        return new AddPermissionTransaction(this.getApiFactory(), operation, poa, user_attribute, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getRemovePermissionTransaction(Request request) {
        String poa = request.getAttribute("poa");
        String operation = request.getAttribute("operation");
        String user_attribute = request.getAttribute("user_attribute");
        String loginid = request.getAttribute("loginid");
        // Argument order matches the add variant: operation, poa, user attribute, login id.
        return new RemovePermissionTransaction(this.getApiFactory(), operation, poa, user_attribute, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getAddProtectedObjectAttributeTransaction(Request request) {
        String poa = request.getAttribute("poa");
        String loginid = request.getAttribute("loginid");
        // Only the poa name and the login id are read; no file or user is involved.
        return new AddProtectedObjectAttributeTransaction(this.getApiFactory(), poa, loginid, LStoreRequests.WRITE);
    }

    private Transaction getRemoveProtectedObjectAttributeTransaction(Request request) {
        String poa = request.getAttribute("poa");
        String loginid = request.getAttribute("loginid");
        return new RemoveProtectedObjectAttributeTransaction(this.getApiFactory(), poa, loginid, LStoreRequests.WRITE);
    }

    private Transaction getAddUserAttributeTransaction(Request request) {
        String user_attribute = request.getAttribute("user_attribute");
        String user_name = request.getAttribute("user");
        String loginid = request.getAttribute("loginid");
        // The target user comes from the "user" attribute and is distinct from the caller's
        // "loginid".
        return new AddUserAttributeTransaction(this.getApiFactory(), user_attribute, user_name, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getRemoveUserAttributeTransaction(Request request) {
        String user_attribute = request.getAttribute("user_attribute");
        String user_name = request.getAttribute("user");
        String loginid = request.getAttribute("loginid");
        return new RemoveUserAttributeTransaction(this.getApiFactory(), user_attribute, user_name, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getAddUserAttributeListTransaction(Request request) {
        String user_attribute = request.getAttribute("user_attribute");
        String loginid = request.getAttribute("loginid");
        // Unlike the single-attribute variant, no user name is read: only the attribute name and
        // the caller.
        return new AddUserAttributeListTransaction(this.getApiFactory(), user_attribute, loginid, LStoreRequests.WRITE);
    }

    private Transaction getRemoveUserAttributeListTransaction(Request request) {
        String user_attribute = request.getAttribute("user_attribute");
        String loginid = request.getAttribute("loginid");
        return new RemoveUserAttributeListTransaction(this.getApiFactory(), user_attribute, loginid,
                LStoreRequests.WRITE);
    }

    private Transaction getFormatTransaction(Request request) {
        // The request type string is fixed here, and the login id is the only attribute read.
        return new FormatTransaction(this.getApiFactory(), request.getAttribute("loginid"), "format filesystem");
    }

    private Transaction getReportParityTransaction(Request request) {
        String parityResult = request.getAttribute("parity result");
        String loginid = request.getAttribute("loginid");
        // The parity result text is passed through unparsed.
        return new ReportParityTransaction(parityResult, this.getApiFactory(), LStoreRequests.WRITE, loginid);
    }

    private Transaction getCreateMappingsTransaction(Request request) {
        Log.info("Received this to confirm Allocations:");
        // Logs the whole request before parsing, so the raw attributes appear even if a later
        // parse throws.
        Log.info(request.toString());

        String path = request.getAttribute("source_path");
        String fileName = request.getAttribute("source_filename");
        String loginid = request.getAttribute("loginid");
        int duration = Integer.parseInt(request.getAttribute("duration"));
        int redundancyLevel = Integer.parseInt(request.getAttribute("redundancy level"));
        // The data payload must decode to a CompletedSliceList; any other value type makes the
        // cast throw ClassCastException.
        CompletedSliceList csl = (CompletedSliceList) Value.fromBytes(request.getData()).getValue();
        String lunName = request.getAttribute("destination lun");
        if (lunName == null) {
            lunName = this.defaultVolume;
        }
        // Both the address and a lun-scoped depot view are passed, with the lun defaulting as in
        // the other builders.
        return new CreateMappingsTransaction(this.getApiFactory(), this.myAddr, duration, redundancyLevel, csl, path,
                fileName, loginid, new DepotStoreLun(this.depotStore, lunName), LStoreRequests.WRITE);
    }

    private Transaction getStatTransaction(Request request) {
        String path = request.getAttribute("path");
        String entry = request.getAttribute("filename");
        String loginid = request.getAttribute("loginid");

        StatTransaction out = null;
        Transaction trans = null;

        // Asks the pool for an instance under the key StatTransaction.class.toString(), which is
        // "class " followed by the fully qualified class name. If getObject throws, the exception
        // is printed and the request proceeds as if the pool were empty.
        try {
            trans = transactionPool.getObject(StatTransaction.class.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh transaction takes path and entry separately. A pooled one takes a single path
        // made by joining them, e.g. "/a" and "b" joined by LstoreFile.joinPaths. Only that path
        // is set on a reused instance.
        if (trans == null) {
            out = new StatTransaction(this.getApiFactory(), path, entry, loginid, LStoreRequests.READ);
        } else {
            out = (StatTransaction) trans;
            String newPath = null;
            try {
                newPath = LstoreFile.joinPaths(path, entry);
            } catch (BadPathException e) {
                e.printStackTrace();
                // If joinPaths throws BadPathException, the pooled transaction is given a null
                // path.
                newPath = null;
            }
            out.setPath(newPath);
        }

        return out;
    }

    private Transaction getReadTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        String path = request.getAttribute("source_path");
        String entry = request.getAttribute("source_filename");
        // A root path of "/" becomes "", so "/" with filename "x" is passed as ("", "x"). A
        // missing "source_path" makes this equals call throw NullPointerException.
        if (path.equals("/"))
            path = "";
        Log.info("Request to get " + path + " " + entry);
        return new ReadTransaction(this.getApiFactory(), path, entry, loginid, LStoreRequests.READ);
    }

    private Transaction getMkdirTransaction(Request request) {
        String path = request.getAttribute("path");
        String newdir = request.getAttribute("new_dir");
        String loginid = request.getAttribute("loginid");
        return new MkDirTransaction(this.getApiFactory(), path, newdir, loginid, LStoreRequests.WRITE);
    }

    private Transaction getDeleteTransaction(Request request) {
        // The sender address comes from a request attribute, so it is whatever the request
        // carries.
        Log.info("Delete file received from" + request.getAttribute("ip_Address"));
        String path = request.getAttribute("path");
        String filename = request.getAttribute("file_name");
        String loginid = request.getAttribute("loginid");
        return new DeleteTransaction(this.getApiFactory(), path, filename, loginid, LStoreRequests.WRITE);
    }

    private Transaction getMiscTransaction(Request request) {
        // The "misc" request type maps to a recursive delete that reads the same attributes as a
        // plain delete.
        Log.info("Recursive delete received from" + request.getAttribute("ip_Address"));
        String path = request.getAttribute("path");
        String filename = request.getAttribute("file_name");
        String loginid = request.getAttribute("loginid");
        return new RecursiveDeleteTransaction(this.getApiFactory(), path, filename, loginid, LStoreRequests.WRITE);
    }

    private Transaction getLsTransaction(Request request, int version) {
        String loginid = request.getAttribute("loginid");
        String path = request.getAttribute("path");
        // The only builder that receives the request version parsed in createTransaction.
        return new LsTransaction(this.getApiFactory(), path, loginid, LStoreRequests.READ, version);
    }

    private Transaction getGetFSSnapshotTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        String path = request.getAttribute("path");

        // FileSystemSnapshotTransaction ==> Transaction
        return new FileSystemSnapshotTransaction(this.getApiFactory(), path, loginid, LStoreRequests.READ);
    }

    private Transaction getAllocateFileTransaction(Request request) {
        // The byte total is parsed as a long, so it may exceed the int range; the other four
        // values are ints. A missing or non-numeric attribute throws NumberFormatException.
        long size = Long.parseLong(request.getAttribute("total number of bytes"));
        int blockSize = Integer.parseInt(request.getAttribute("block size in bytes"));
        int duration = Integer.parseInt(request.getAttribute("duration"));
        int redundancyLevel = Integer.parseInt(request.getAttribute("redundancy level"));
        int redundancyDepots = Integer.parseInt(request.getAttribute("redundancy depots"));
        String lunId = request.getAttribute("destination lun");
        if (lunId == null) {
            lunId = this.defaultVolume;
        }
        // No login id or ApiFactory is passed: the allocation works only from the sizes,
        // redundancy settings and lun-scoped depot view.
        return new AllocateFileTransaction(size, blockSize, duration, new DepotStoreLun(this.depotStore, lunId),
                redundancyLevel, redundancyDepots, LStoreRequests.WRITE);
        // TODO Fail gracefully.
    }

    private Transaction getRegisterDepotTransaction(Request request) {
        // Every numeric attribute here is parsed with Integer.parseInt, so a missing port
        // attribute throws before registration.
        String ibpHostname = request.getAttribute("ibp_host");
        int ibpPort = Integer.parseInt(request.getAttribute("ibp_port"));
        String lDepotHost = request.getAttribute("hostname");
        int lDepotPort = Integer.parseInt(request.getAttribute("ldepot_port"));
        // A list such as "1,2,3" is split on commas into ["1","2","3"] and converted by
        // LStoreSettings.getIntArray.
        int[] resourceList = LStoreSettings.getIntArray(request.getAttribute("ibp_resource_list").split(","));
        // Gets the whole depot store rather than a DepotStoreLun view, so registration is not tied
        // to a lun.
        return new RegisterDepotTransaction(depotStore, ibpHostname, ibpPort, lDepotHost, lDepotPort, resourceList);
    }

    private Transaction getListDepotTransaction(Request request) {
        String lunName = request.getAttribute("destination lun");
        if (lunName == null) {
            lunName = this.defaultVolume;
        }
        // Wraps the store in a lun view, so the listing is tied to one lun name, the default
        // volume if none is given.
        DepotStore depots = new DepotStoreLun(this.depotStore, lunName);

        return new ListDepotsTransaction(depots);
    }

    private Transaction getWriteTransaction(Request request) {
        String path = request.getAttribute("destination_path");
        String filename = request.getAttribute("destination_filename");
        String loginid = request.getAttribute("loginid");
        // The data payload must decode to a String holding exnode text; a different value type
        // fails at the cast.
        Value xmldata = Value.fromBytes(request.getData());
        String xml = (String) xmldata.getValue();
        FileDescriptor fd = new ExnodeFileDescriptor();
        // Parses the text into an ExnodeFileDescriptor; a parse failure prints the trace and
        // returns null instead of a transaction.
        try {
            fd.fromString(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new WriteTransaction(this.getApiFactory(), path, filename, loginid, fd,
                LStoreRequests.WRITE);
    }

    private Transaction getLoginTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        String password = request.getAttribute("password");
        String ipAddress = request.getAttribute("ip_Address");
        String encSessionId = request.getAttribute("enc_session_id");
        SignedMessage signedMessage = null;
        // The data payload is optional; without one the signed message stays null and login relies
        // on the string attributes alone.
        if (request.getData() != null) {
            Value data = Value.fromBytes(request.getData());
            signedMessage = (SignedMessage) data.getValue();
        }

        return new LoginTransaction(this.getApiFactory(), loginid, password, ipAddress, encSessionId, signedMessage,
                LStoreRequests.READ);
    }

    private Transaction getLogoutTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        String ipAddress = request.getAttribute("ip_Address");
        String encSessionId = request.getAttribute("enc_session_id");
        return new LogoutTransaction(this.getApiFactory(), loginid, ipAddress, encSessionId, LStoreRequests.READ);
    }

    private Transaction getAddUserTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        // The new user's name comes from "add_username", while "loginid" names the caller.
        String userName = request.getAttribute("add_username");
        String password = request.getAttribute("password");
        return new AddUserTransaction(this.getApiFactory(), loginid, userName, password, LStoreRequests.WRITE);
    }

    private Transaction getRemoveUserTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        // The user to remove comes from "remove_username", kept separate from the caller's
        // "loginid".
        String userName = request.getAttribute("remove_username");
        return new RemoveUserTransaction(this.getApiFactory(), loginid, userName, LStoreRequests.WRITE);
    }

    private Transaction getChangePwdTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        String userName = request.getAttribute("user");
        String oldPwd = request.getAttribute("oldPwd");
        String newPwd = request.getAttribute("newPwd");
        // Both the old and the new password are passed as plain attribute strings.
        return new ChangePwdTransaction(this.getApiFactory(), loginid, userName, oldPwd, newPwd, LStoreRequests.WRITE);
    }

    private Transaction getGrantPermissionTransaction(Request request) {
        String loginid = request.getAttribute("loginid");
        String userName = request.getAttribute("user");
        String fileName = request.getAttribute("file_name");
        // The file is passed by name; this builder does no FileID lookup.
        return new GrantPermissionTransaction(this.getApiFactory(), loginid, userName, fileName, LStoreRequests.WRITE);
    }

    /**
     * Returns the instance given to the constructor, the same one every builder passes on.
     */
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
