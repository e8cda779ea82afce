package org.quasara.fuse;

import fuse.Filesystem3;
import fuse.FuseDirFiller;
import fuse.FuseException;
import fuse.FuseGetattrSetter;
import fuse.FuseMount;
import fuse.FuseOpenSetter;
import fuse.FuseStatfsSetter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.util.Stat;

/**
 * FUSE filesystem backed by LstoreApi. Only getattr, getdir, mkdir and statfs do work, and fsync
 * and utime return success without doing anything. Every other operation throws a FuseException
 * with errno 97.
 */
public class Filesystem implements Filesystem3 {
  private LstoreApi implementation;
  private static Log log = LogFactory.getLog(Filesystem.class);
  

  
  public Filesystem(String hostname, int port) {
    implementation = new LstoreApiImplementation(hostname, port);
  }
  
  /**
   * Not supported.
   */
  public int chmod(String path, int mode) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  /**
   * Not supported.
   */
  public int chown(String path, int uid, int gid) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int flush(String path, Object fileHandle) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int fsync(String path, Object fileHandle, boolean isDatasync) throws FuseException {
    return 0;
  }

  /**
   * This is equivalent to the stat() call 
   * Get file attributes.  Similar to stat().  The 'st_dev' and 'st_blksize'
	 * fields are ignored.	 The 'st_ino' field is ignored except if the 'use_ino'
	 * mount option is given. 
   */
  public int getattr(String path, FuseGetattrSetter getSet) throws FuseException {
    // The path is split into parent and name for the API call, and every call acts as the fixed
    // user "fuseuser".
    File file = new File(path);
    Stat stat = implementation.stat(file.getParent() == null ? path : file.getParent(), file.getName(), "fuseuser");
    if(stat == null)
      throw new FuseException("No such file").initErrno(2);
    // Every file reports inode 1. The long values from Stat are cast to int where the setter takes
    // ints.
    getSet.set(
        1L,
        stat.get_mode().asInt(),
        (int)stat.get_nlink(),          
        (int)stat.get_uid(),
        (int)stat.get_gid(),
        (int)stat.get_device(),
        stat.get_size(),
        stat.get_blocks(),
        stat.get_atime() == null ? 0 : (int)stat.get_atime().getTime(),
        stat.get_mtime() == null ? 0 : (int)stat.get_mtime().getTime(),
        stat.get_ctime() == null ? 0 : (int)stat.get_ctime().getTime()
        );
    return 0;
  }

  /**
   * Lists the entries of a directory, all at once.
   */
  public int getdir(String directory, FuseDirFiller filler) throws FuseException {
    Vector<String> list = implementation.ls(directory,"fuseuser");
    if(list == null)
      throw new FuseException("No such file").initErrno(2);
    for(String element:list){
      // Every entry is added with inode 1 and the same mode value 1911, whatever its type.
      filler.add(element,1L,1911);
    }
    
    return 0;
  }

  public int link(String from, String to) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  /**
   * Create a directory with the given name
	 *
	 * Note that the mode argument may not have the type specification
	 * bits set, i.e. S_ISDIR(mode) can be false.  To obtain the
	 * correct directory type bits use  mode|S_IFDIR
   */
  public int mkdir(String path, int mode) throws FuseException {
    File f = new File(path);
    // A failed mkdir returns 77 instead of throwing.
    if(implementation.mkDir(f.getParent(),f.getName(),"fuseuser")){
      return 0;
    } else {
      return 77;
    }
  }

  public int mknod(String path, int mode, int rdev) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int open(String path, int flags, FuseOpenSetter openSetter) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int read(String path, Object fileHandle, ByteBuffer buffer, long offset) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int readlink(String path, CharBuffer link) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int release(String path, Object fileHandle, int flags) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int rename(String from, String to) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int rmdir(String path) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int statfs(FuseStatfsSetter statFS) throws FuseException {
    // Reports a block size of 1024*1024 = 1048576, with every block and file count at
    // Integer.MAX_VALUE.
    statFS.set(1024*1024, Integer.MAX_VALUE, Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE);
    return 0;
  }

  public int symlink(String from, String to) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int truncate(String path, long size) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int unlink(String path) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public int utime(String path, int lastAccess, int lastModified) throws FuseException {
    return 0;
  }

  public int write(String path, Object fileHandle, boolean isWritepage, ByteBuffer buffer, long offset) throws FuseException {
    throw new FuseException("Not implemented").initErrno(97);
  }

  public static void main(String args[]){
    // The first two arguments are the host and port. A missing argument or a non-numeric port
    // throws before mounting; the rest (mountpoint and FUSE options) are passed to FuseMount.
    String host = args[0];
    int port = Integer.parseInt(args[1]);
    try{
      FuseMount.mount(Arrays.copyOfRange(args, 2, args.length),new Filesystem(host,port),log);
    } catch(Exception e){
      e.printStackTrace();
    }
    log.info("quitting");

  }
}
