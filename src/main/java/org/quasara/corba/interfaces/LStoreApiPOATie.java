/*
 * Lets any LStoreApiOperations implementation serve CORBA requests without extending the skeleton.
 * The skeleton's _invoke calls the operation methods here, and each forwards its arguments
 * unchanged to the current delegate and returns that delegate's result. The delegate can be
 * replaced at run time. An optional POA passed at construction overrides the default one used for
 * activation.
 */
package org.quasara.corba.interfaces;

import org.quasara.corba.types.FileInfo;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.PortableServer.POA;

public class LStoreApiPOATie
	extends LStoreApiPOA
{
    /**
     * Target of every forwarded call; if it is null, each operation throws NullPointerException
     * when invoked.
     */
    private LStoreApiOperations _delegate;

    /**
     * Stays null when the one-argument constructor is used, which makes _default_POA fall back to
     * the servant default.
     */
    private POA _poa;
    public LStoreApiPOATie(LStoreApiOperations delegate) 
    {
        _delegate = delegate;
    }
    /**
     * Pins the servant to the given POA, which _default_POA then returns instead of the inherited
     * one.
     */
    public LStoreApiPOATie(LStoreApiOperations delegate, POA poa) 
    {
        _delegate = delegate;
        _poa = poa;
    }
    /**
     * Mirrors the skeleton's _this, narrowing the reference for this tie through the helper.
     */
    public LStoreApi _this() 
    {
        return LStoreApiHelper.narrow(_this_object());
    }
    public LStoreApi _this(ORB orb) 
    {
        return LStoreApiHelper.narrow(_this_object(orb));
    }
    /**
     * Returns the implementation that calls are currently forwarded to.
     */
    public LStoreApiOperations _delegate() 
    {
        return _delegate;
    }
    /**
     * Replaces the delegate. Each forwarding method reads the field at call time, so calls
     * dispatched after this go to the new object.
     */
    public void _delegate(LStoreApiOperations delegate) 
    {
        _delegate = delegate;
    }
    /**
     * A POA given at construction wins; otherwise Servant's default applies, which under the
     * standard Java mapping is the root POA of the ORB.
     */
    public POA _default_POA()
    {
        if (_poa != null) {
            return _poa;
        }
        else {
            return super._default_POA();
        }
    }
    /**
     * Each method below passes its arguments straight to the delegate in the same order and
     * returns its result unchanged, with no checks of its own.
     */
    public boolean removeUser(String remUserName, String loginid)
    {
        return _delegate.removeUser(remUserName,loginid);
    }
    public boolean logout(String uri , String loginid, String sessionId, String ipAddress)
    {
        return _delegate.logout(uri,loginid,sessionId,ipAddress);
    }
    public boolean addUser(String addUserName, String addUserPwd, String loginid)
    {
        return _delegate.addUser(addUserName,addUserPwd,loginid);
    }
    public boolean addUserAttributeToList(String userAttribute, String loginid)
    {
        return _delegate.addUserAttributeToList(userAttribute,loginid);
    }
    public boolean grantPermissions(String fileName, String loginid, String userName)
    {
        return _delegate.grantPermissions(fileName,loginid,userName);
    }
    public boolean trim( String path, String file, String lunId, String loginId )
    {
        return _delegate.trim(path,file,lunId,loginId);
    }
    public String getFSSnapshot(String path, String loginid)
    {
        return _delegate.getFSSnapshot(path,loginid);
    }
    public String getExnode(String pathname, String filename, String loginid)
    {
        return _delegate.getExnode(pathname,filename,loginid);
    }
    public boolean addProtectedObjectAttribute(String protectedObjectAttribute, String loginid)
    {
        return _delegate.addProtectedObjectAttribute(protectedObjectAttribute,loginid);
    }
    public boolean mkDir(String parent, String newDir, String loginid)
    {
        return _delegate.mkDir(parent,newDir,loginid);
    }
    public byte[] ls(String path, String loginid)
    {
        return _delegate.ls(path,loginid);
    }
    public boolean addPOAFile(String fileName, String protectedObjectAttribute, String loginid)
    {
        return _delegate.addPOAFile(fileName,protectedObjectAttribute,loginid);
    }
    public boolean addUserAttribute(String userAttribute, String loginid, String userName)
    {
        return _delegate.addUserAttribute(userAttribute,loginid,userName);
    }
    /**
     * The signed message array is forwarded without copying.
     */
    public boolean login(String loginid, String oldSessionId, String ipAddress, byte[] signedMessage)
    {
        return _delegate.login(loginid,oldSessionId,ipAddress,signedMessage);
    }
    /**
     * The slice byte array is passed as the same array object the skeleton read.
     */
    public boolean sendCompletedUpload(String fileName, String path, int duration, int redundancyLevel, byte[] compsliceLst, String loginid, String lunid)
    {
        return _delegate.sendCompletedUpload(fileName,path,duration,redundancyLevel,compsliceLst,loginid,lunid);
    }
    public boolean removePermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid)
    {
        return _delegate.removePermission(operation,protectedObjectAttribute,userAttribute,loginid);
    }
    public boolean removePOAFile(String fileName, String protectedObjectAttribute, String loginid)
    {
        return _delegate.removePOAFile(fileName,protectedObjectAttribute,loginid);
    }
    public boolean changePwd(String changePwduserName, String oldPwd, String newPwd, String loginid)
    {
        return _delegate.changePwd(changePwduserName,oldPwd,newPwd,loginid);
    }
    public boolean addPermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid)
    {
        return _delegate.addPermission(operation,protectedObjectAttribute,userAttribute,loginid);
    }
    public byte[] stat(String pathName, String fileName, String loginid)
    {
        return _delegate.stat(pathName,fileName,loginid);
    }
    public boolean removeUserAttributeFromList(String userAttribute, String loginid)
    {
        return _delegate.removeUserAttributeFromList(userAttribute,loginid);
    }
    public boolean delete(String path, String filename, String loginid, boolean recursive)
    {
        return _delegate.delete(path,filename,loginid,recursive);
    }
    public boolean removeUserAttribute(String userName, String userAttribute, String loginid)
    {
        return _delegate.removeUserAttribute(userName,userAttribute,loginid);
    }
    /**
     * The FileInfo returned by the delegate is what the skeleton marshals with FileInfoHelper.
     */
    public FileInfo getWriteCapabilities(String loginid, long fileLength, int blockSize, int duration, int redundancyLevel, int redundancyDepots, String lunid)
    {
        return _delegate.getWriteCapabilities(loginid,fileLength,blockSize,duration,redundancyLevel,redundancyDepots,lunid);
    }
    /**
     * Argument order must match the operations interface exactly, since several neighbouring
     * arguments share a type and a swap would still compile.
     */
    public boolean remoteCopy(String source_path, String source_file, String destination_path, String destination_file,	int durationSecs, int redundancyLevel, int nDepots, int blockSize, String loginid, String dstlunid, String srclunid)		
    {
        return _delegate.remoteCopy(source_path,source_file,destination_path,destination_file,durationSecs,redundancyLevel,nDepots,blockSize,loginid,dstlunid,srclunid);
    }
    public boolean initializeFileSystem(String loginid)
    {
        return _delegate.initializeFileSystem(loginid);
    }
    public byte[] getDepotList(String lunid)
    {
        return _delegate.getDepotList(lunid);
    }
    public boolean putExnode(String directory, String filename, String exnode, String loginid) 	
    {
        return _delegate.putExnode(directory,filename,exnode,loginid);
    }
    public boolean removeProtectedObjectAttribute(String protectedObjectAttribute, String loginid)
    {
        return _delegate.removeProtectedObjectAttribute(protectedObjectAttribute,loginid);
    }
    /**
     * The holder created by the skeleton is handed to the delegate, and whatever the delegate
     * assigns to its value becomes the session ID written into the reply.
     */
    public boolean initialLogin(String loginid, String Pwd, String ipaddress, byte[] signedMessage, StringHolder sessionId)
    {
        return _delegate.initialLogin(loginid,Pwd,ipaddress,signedMessage,sessionId);
    }
}
