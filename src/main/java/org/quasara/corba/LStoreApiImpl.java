/*
 * Exposes the LStoreApi remote interface by turning each call into one transaction object and
 * running it through execute. Each transaction is built from the call's arguments plus the shared
 * ApiFactory, this server's own address, or a depot store tied to a LUN id. execute calls begin,
 * then perform and commit, and rolls back if an Exception is thrown. Boolean operations return
 * LStoreRequests.statusOK of the reply. Data operations unpack the reply payload or throw
 * RuntimeException when the status is not OK. A few calls first decode or resolve an argument, and
 * a decoding failure there either returns false or propagates to the caller.
 */
package org.quasara.corba;

import java.net.InetSocketAddress;

import org.quasara.corba.interfaces.LStoreApiPOA;
import org.quasara.corba.types.FileInfo;
import org.quasara.core.AllocateFileTransaction;
import org.quasara.core.ApiFactory;
import org.quasara.core.CopyTransaction;
import org.quasara.core.CreateMappingsTransaction;
import org.quasara.core.DeleteTransaction;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.core.FileDescriptor;
import org.quasara.core.FileSystemSnapshotTransaction;
import org.quasara.core.FormatTransaction;
import org.quasara.core.ListDepotsTransaction;
import org.quasara.core.LsTransaction;
import org.quasara.core.MkDirTransaction;
import org.quasara.core.ReadTransaction;
import org.quasara.core.RecursiveDeleteTransaction;
import org.quasara.core.StatTransaction;
import org.quasara.core.TrimTransaction;
import org.quasara.core.WriteTransaction;
import org.quasara.lserver.DepotStore;
import org.quasara.lserver.DepotStoreLun;
import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.security.AddFileProtectedObjectAttributeTransaction;
import org.quasara.security.AddPermissionTransaction;
import org.quasara.security.RemovePermissionTransaction;
import org.quasara.security.AddProtectedObjectAttributeTransaction;
import org.quasara.security.AddUserAttributeListTransaction;
import org.quasara.security.AddUserAttributeTransaction;
import org.quasara.security.AddUserTransaction;
import org.quasara.security.ChangePwdTransaction;
import org.quasara.security.GrantPermissionTransaction;
import org.quasara.security.LoginTransaction;
import org.quasara.security.LogoutTransaction;
import org.quasara.security.RemoveFileProtectedObjectAttributeTransaction;
import org.quasara.security.RemoveProtectedObjectAttributeTransaction;
import org.quasara.security.RemoveUserAttributeListTransaction;
import org.quasara.security.RemoveUserAttributeTransaction;
import org.quasara.security.RemoveUserTransaction;
import org.quasara.security.SignedMessage;
import org.quasara.transport.CompletedSliceList;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Value;
import org.omg.CORBA.StringHolder;

public class LStoreApiImpl extends LStoreApiPOA
{
    /**
     * Shared by every call and set only in the constructor; it is passed into most transactions
     * and used to resolve file namespaces.
     */
    private ApiFactory apiFactory;
    /**
     * Address of this server, handed to the copy and mapping transactions that need to know where
     * they run.
     */
    private InetSocketAddress myAddress;
    /**
     * Unscoped depot store; callers never use it directly but reach it through getDepotStore with
     * a LUN id.
     */
    private DepotStore depotStore;


    /**
     * Protected rather than private, so subclasses can supply or reuse the same factory.
     */
    protected ApiFactory getApiFactory()
        { return apiFactory; }

    private InetSocketAddress getMyAddress()
        { return myAddress; }



    /**
     * Builds a new DepotStoreLun around the shared store and the given id on every call. Nothing
     * is cached, so two calls with the same id give two distinct wrappers.
     */
    private DepotStore getDepotStore(String lunid)
        { return new DepotStoreLun(depotStore, lunid); }



    public LStoreApiImpl(ApiFactory apiFactory,
                         InetSocketAddress myAddress,
                         DepotStore depotStore)
    {
        this.apiFactory = apiFactory;
        this.myAddress = myAddress;
        this.depotStore = depotStore;
    }



    /**
     * Single place where transactions run. It returns the transaction's own reply on success, or a
     * basic reply built with false otherwise. A null transaction skips begin, commit and rollback
     * entirely.
     */
    private Request execute(Transaction t)
    {
        // Default reply, returned unchanged for a null transaction and rebuilt in both catch
        // blocks.
        Request result = LStoreRequests.createBasicReply(false);
        if (t == null)
        {
            return result;
        }
        // begin sits outside the try, so an exception from begin reaches the caller directly and
        // no rollback is attempted.
        t.begin();
        try
        {
            result = t.perform();
            // commit comes after perform inside the try. If commit throws, the reply from perform
            // is discarded and rollback runs.
            t.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = LStoreRequests.createBasicReply(false);
            t.rollback();
        }
        catch (Throwable e)
        {
            result = LStoreRequests.createBasicReply(false);
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Reads with READ access. On success the payload is decoded with Value.fromBytes and cast to
     * String. On failure it throws, with the path and file name joined with nothing between them,
     * so "/a/" and "f" give "/a/f".
     */
    @Override
    public String getExnode(String pathname,
                            String filename,
                            String loginid)
    {
        Request result = execute(new ReadTransaction(getApiFactory(),
                                                    pathname,
                                                    filename,
                                                    loginid,
                                                    LStoreRequests.READ));
        if(LStoreRequests.statusOK(result))
        {
            return (String) Value.fromBytes(result.getData()).getValue();
        }
        throw new RuntimeException("Unable to fetch exnode for "+pathname+filename);
    }



    @Override
    public boolean putExnode(String directory,
                             String filename,
                             String exnode,
                             String loginid)
    {
        // The exnode text is parsed into a descriptor before any transaction exists. A parse
        // failure returns false, and no write transaction is started.
        FileDescriptor fd = new ExnodeFileDescriptor();
        try
        {
            fd.fromString(exnode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // The parsed descriptor, not the raw string, is what the WRITE transaction stores.
        Request result =
            execute(new WriteTransaction(getApiFactory(),
                                         directory,
                                         filename,
                                         loginid,
                                         fd,
                                         LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Uses no login id. The depot store is scoped only by the LUN id, and the payload bytes are
     * returned undecoded.
     */
    @Override
    public byte[] getDepotList(String lunid)
    {
        Request result = execute(new ListDepotsTransaction(getDepotStore(lunid)));

        if(LStoreRequests.statusOK(result))
        {
            return result.getData();
        }
        throw new RuntimeException("Couldn't fetch depot list");
    }



    /**
     * Snapshot payload arrives as a serialized Value holding a String and is unwrapped the same
     * way as getExnode.
     */
    @Override
    public String getFSSnapshot(String path, String loginid)
    {
        Request result =
            execute(new FileSystemSnapshotTransaction(getApiFactory(),
                                                      path,
                                                      loginid,
                                                      LStoreRequests.READ));

        if(LStoreRequests.statusOK(result))
        {
            return (String) Value.fromBytes(result.getData()).getValue();
        }
        throw new RuntimeException("Could not do get fs snapshot operation");
    }



    /**
     * Returns false for any failure, including exceptions inside the transaction, because execute
     * turns them into the default reply.
     */
    @Override
    public boolean mkDir(String parent, String newDir, String loginid)
    {
        Request result = execute(new MkDirTransaction(getApiFactory(),
                                                      parent,
                                                      newDir,
                                                      loginid,
                                                      LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * The recursive flag only chooses which transaction class runs. Both get the same arguments
     * and WRITE access.
     */
    @Override
    public boolean delete(String path,
                          String filename,
                          String loginid,
                          boolean recursive)
    {
        Request result = null;
        if(!recursive)
        {
            result = execute(new DeleteTransaction(getApiFactory(),
                                                   path,
                                                   filename,
                                                   loginid,
                                                   LStoreRequests.WRITE));
        }
        else
        {
            result = execute(new RecursiveDeleteTransaction(getApiFactory(),
                                                            path,
                                                            filename,
                                                            loginid,
                                                            LStoreRequests.WRITE));
        }
        return LStoreRequests.statusOK(result);
    }



    /**
     * Returns the reply's raw payload bytes; decoding them is left to the client.
     */
    @Override
    public byte[] stat(String pathName, String fileName, String loginid)
    {
        Request result = execute(new StatTransaction(getApiFactory(),
                                                     pathName,
                                                     fileName,
                                                     loginid,
                                                     LStoreRequests.READ));
        if(LStoreRequests.statusOK(result))
        {
            return result.getData();
        }
        throw new RuntimeException("Could not do ls operation");
    }



    /**
     * Same shape as stat: READ access, raw payload on success, RuntimeException otherwise.
     */
    @Override
    public byte[] ls(String path, String loginid)
    {
        Request result = execute(new LsTransaction(getApiFactory(),
                                                   path,
                                                   loginid,
                                                   LStoreRequests.READ));
        if(LStoreRequests.statusOK(result))
        {
            return result.getData();
        }
        throw new RuntimeException("Could not do ls operation");
    }



    /**
     * newSessionId is both input and output. Its incoming value goes into the transaction, and
     * afterwards it is overwritten with the reply's "enc_session_id" attribute. This happens even
     * on failure, when the reply is execute's default.
     */
    @Override
    public boolean initialLogin(String loginid,
                                String password,
                                String ipAddress,
                                byte[] signedMessage,
                                StringHolder newSessionId)
    {
        // Decoding and casting happen before execute, so a malformed or wrongly typed signed
        // message throws to the caller instead of becoming a false result.
        SignedMessage sm = (SignedMessage) Value.fromBytes(signedMessage).getValue();
        Request result = execute(new LoginTransaction(getApiFactory(),
                                                      loginid,
                                                      password,
                                                      ipAddress,
                                                      newSessionId.value,
                                                      sm,
                                                      LStoreRequests.READ));

        newSessionId.value = result.getAttribute("enc_session_id");

        return LStoreRequests.statusOK(result);
    }



    /**
     * Reuses LoginTransaction with a null password and an existing encrypted session id, so the
     * session id is checked here instead of a password.
     */
    @Override
    public boolean login(String loginid,
                         String encSessionId,
                         String ipAddress,
                         byte[] signedMessage)
    {
        SignedMessage sm = (SignedMessage) Value.fromBytes(signedMessage).getValue();
        Request result = execute(new LoginTransaction(getApiFactory(),
                                                      loginid,
                                                      null,
                                                      ipAddress,
                                                      encSessionId,
                                                      sm,
                                                      LStoreRequests.READ));
        return LStoreRequests.statusOK(result);
    }

    /**
     * Constructor order is loginid, ipAddress, sessionId, which differs from the parameter order
     * here.
     */
    @Override
    public boolean logout(String uri,
                          String loginid,
                          String sessionId,
                          String ipAddress)
    {
        Request result = execute(new LogoutTransaction(getApiFactory(),
                                                       loginid,
                                                       ipAddress,
                                                       sessionId,
                                                       LStoreRequests.READ));
        return LStoreRequests.statusOK(result);
    }



    /**
     * The caller's loginid goes before the new user's name and password in the transaction
     * constructor.
     */
    @Override
    public boolean addUser(String addUserName,
                           String addUserPwd,
                           String loginid)
    {
        Request result = execute(new AddUserTransaction(getApiFactory(),
                                                        loginid,
                                                        addUserName,
                                                        addUserPwd,
                                                        LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Same pattern as addUser: caller's loginid first, then the user to remove, with WRITE access.
     */
    @Override
    public boolean removeUser(String remUserName, String loginid)
    {
        Request result = execute(new RemoveUserTransaction(getApiFactory(),
                                                           loginid,
                                                           remUserName,
                                                           LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Takes both old and new password. The target user name may differ from the caller's loginid.
     */
    @Override
    public boolean changePwd(String changePwduserName,
                             String oldPwd,
                             String newPwd,
                             String loginid)
    {
        Request result =
            execute(new ChangePwdTransaction(getApiFactory(),
                                             loginid,
                                             changePwduserName,
                                             oldPwd,
                                             newPwd,
                                             LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Arguments are reordered for the constructor as loginid, userName, fileName.
     */
    @Override
    public boolean grantPermissions(String fileName,
                                    String loginid,
                                    String userName)
    {
        Request result =
            execute(new GrantPermissionTransaction(getApiFactory(),
                                                   loginid,
                                                   userName,
                                                   fileName,
                                                   LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Allocation is driven by size, block size, duration and redundancy against the LUN's depot
     * store. On success the "number of depots" attribute is trimmed and parsed, so " 3 " gives 3,
     * and it is paired with the capability bytes. A non-numeric attribute throws
     * NumberFormatException to the caller.
     */
    @Override
    public FileInfo getWriteCapabilities(String loginid,
                                         long fileLength,
                                         int blockSize,
                                         int duration,
                                         int redundancyLevel,
                                         int redundancyDepots,
                                         String lunid)
    {
        Request result =
            execute(new AllocateFileTransaction(fileLength,
                                                blockSize,
                                                duration,
                                                getDepotStore(lunid),
                                                redundancyLevel,
                                                redundancyDepots,
                                                LStoreRequests.WRITE));

        if(LStoreRequests.statusOK(result))
        {
            int numDepots =
                Integer.parseInt(result.getAttribute("number of depots").trim());
            byte[] caps = result.getData();
            return new FileInfo(caps, numDepots);
        }
        // The failure message carries the reply's "error_status" attribute, which may be null if
        // the transaction set none.
        throw new RuntimeException("received "+result.getAttribute("error_status"));
    }



    /**
     * Passes a descriptive string instead of an LStoreRequests access constant as the last
     * argument.
     */
    @Override
    public boolean initializeFileSystem(String loginid)
    {
        Request result = execute(new FormatTransaction(getApiFactory(),
                                                       loginid,
                                                       "format filesystem"));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Links an operation to a protected-object attribute and a user attribute. The constructor
     * takes loginid after the three values.
     */
    @Override
    public boolean addPermission(String operation,
                                 String protectedObjectAttribute,
                                 String userAttribute,
                                 String loginid)
    {
        Request result = execute(new AddPermissionTransaction(getApiFactory(),
                                 operation,
                                 protectedObjectAttribute,
                                 userAttribute,
                                 loginid,
                                 LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Mirror of addPermission, with the same argument order.
     */
    @Override
    public boolean removePermission(String operation,
                                    String protectedObjectAttribute,
                                    String userAttribute,
                                    String loginid)
    {
        Request result = execute(new RemovePermissionTransaction(getApiFactory(),
                                 operation,
                                 protectedObjectAttribute,
                                 userAttribute,
                                 loginid,
                                 LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Constructor order is userAttribute, userName, loginid, so the caller's loginid comes last
     * here, unlike addUser.
     */
    @Override
    public boolean addUserAttribute(String userAttribute,
                                    String loginid,
                                    String userName)
    {
        Request result = execute(new AddUserAttributeTransaction(getApiFactory(),
                                 userAttribute,
                                 userName,
                                 loginid,
                                 LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Parameters list userName first, but the constructor receives userAttribute first, matching
     * addUserAttribute.
     */
    @Override
    public boolean removeUserAttribute(String userName,
                                       String userAttribute,
                                       String loginid)
    {
        Request result = execute(new RemoveUserAttributeTransaction(getApiFactory(),
                                 userAttribute,
                                 userName,
                                 loginid,
                                 LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Works on the attribute list itself, with no target user.
     */
    @Override
    public boolean addUserAttributeToList(String userAttribute,String loginid)
    {
        Request result = execute(new AddUserAttributeListTransaction(getApiFactory(),
                                 userAttribute,
                                 loginid,
                                 LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Mirror of addUserAttributeToList.
     */
    @Override
    public boolean removeUserAttributeFromList(String userAttribute, String loginid)
    {
        Request result =
            execute(new RemoveUserAttributeListTransaction(getApiFactory(),
                                                           userAttribute,
                                                           loginid,
                                                           LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Adds an attribute name to the protected-object attribute set, separate from attaching it to
     * a file.
     */
    @Override
    public boolean addProtectedObjectAttribute(String protectedObjectAttribute,
                                               String loginid)
    {
        Request result =
            execute(new AddProtectedObjectAttributeTransaction(getApiFactory(),
                                                               protectedObjectAttribute,
                                                               loginid,
                                                               LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * Mirror of addProtectedObjectAttribute.
     */
    @Override
    public boolean removeProtectedObjectAttribute(String protectedObjectAttribute,
                                                  String loginid)
    {
        Request result =
            execute(new RemoveProtectedObjectAttributeTransaction(getApiFactory(),
                                                                  protectedObjectAttribute,
                                                                  loginid,
                                                                  LStoreRequests.WRITE));

        return LStoreRequests.statusOK(result);
    }



    /**
     * The file name is resolved to a FileID through the file namespace before the transaction,
     * because the transaction takes an id, not a path. If the lookup throws, the method returns
     * false and starts no transaction.
     */
    @Override
    public boolean addPOAFile(String fileName,
                              String protectedObjectAttribute,
                              String loginid)
    {

        LstoreFileSystem.FsClass ftype = LstoreFileSystem.FsClass.file;
        LstoreFile lfile = new LstoreFile(fileName);
        FileID fileId;
        try
        {
            fileId = getApiFactory().getNamespace(ftype).getFileID(lfile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        Request result =
            execute(new AddFileProtectedObjectAttributeTransaction(getApiFactory(),
                                                                   fileId,
                                                                   protectedObjectAttribute,
                                                                   loginid,
                                                                   LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Same resolve-then-execute order as addPOAFile, ending with the remove transaction.
     */
    @Override
    public boolean removePOAFile(String fileName,
                                 String protectedObjectAttribute,
                                 String loginid)
    {
        LstoreFileSystem.FsClass ftype = LstoreFileSystem.FsClass.file;
        LstoreFile lfile = new LstoreFile(fileName);
        FileID fileId;
        try
        {
            fileId = getApiFactory().getNamespace(ftype).getFileID(lfile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        Request result =
            execute(new RemoveFileProtectedObjectAttributeTransaction(getApiFactory(),
                                                                      fileId,
                                                                      protectedObjectAttribute,
                                                                      loginid,
                                                                      LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }



    /**
     * Source and destination may use different LUNs. srcLun scopes the source depot store and
     * lunid scopes the destination, and this server's address is passed along for the copy.
     */
    @Override
    public boolean remoteCopy(String srcPath,
                              String srcFilename,
                              String destPath,
                              String destFileName,
                              int durationSecs,
                              int redundancyLevel,
                              int nDepots,
                              int blockSize,
                              String loginid,
                              String lunid,
                              String srcLun)
    {
        Request result =
            execute(new CopyTransaction(getApiFactory(),
                                        srcPath,
                                        srcFilename,
                                        destPath,
                                        destFileName,
                                        redundancyLevel,
                                        getDepotStore(srcLun),
                                        getDepotStore(lunid),
                                        durationSecs,
                                        nDepots,blockSize,
                                        getMyAddress(),
                                        loginid,
                                        "copy file"));

        return LStoreRequests.statusOK(result);
    }



    /**
     * TrimTransaction takes the login id and a description string first, unlike most constructors
     * here, and works on the LUN's depot store.
     */
    @Override
    public boolean trim(String path, String file, String lunId, String loginId)
    {

        Request result = execute(new TrimTransaction(loginId,
                                                     "trim",
                                                     getApiFactory(),
                                                     path,
                                                     file,
                                                     getDepotStore(lunId)));

        return LStoreRequests.statusOK(result);


    }



    /**
     * The completed slice list comes as a serialized Value and is cast before execute, so a bad
     * payload throws to the caller. The mapping transaction then records the uploaded slices under
     * the path and file name for the given LUN.
     */
    @Override
    public boolean sendCompletedUpload(String fileName,
                                       String path,
                                       int duration,
                                       int redundancyLevel,
                                       byte[] compsliceLst,
                                       String loginid,
                                       String lunid)
    {
        CompletedSliceList csl =
            (CompletedSliceList) Value.fromBytes(compsliceLst).getValue();
        Request result = execute(new CreateMappingsTransaction(getApiFactory(),
                                                               getMyAddress(),
                                                               duration,
                                                               redundancyLevel,
                                                               csl,
                                                               path,
                                                               fileName,
                                                               loginid,
                                                               getDepotStore(lunid),
                                                               LStoreRequests.WRITE));
        return LStoreRequests.statusOK(result);
    }
}
