/* Stand-in for fuse-j (package fuse), which no registry serves, on machines without the FUSE kernel device: only the members the project calls. */
package fuse;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public interface Filesystem3 {
	int chmod(String path, int mode) throws FuseException;
	int chown(String path, int uid, int gid) throws FuseException;
	int flush(String path, Object fileHandle) throws FuseException;
	int fsync(String path, Object fileHandle, boolean isDatasync) throws FuseException;
	int getattr(String path, FuseGetattrSetter getattrSetter) throws FuseException;
	int getdir(String path, FuseDirFiller dirFiller) throws FuseException;
	int link(String from, String to) throws FuseException;
	int mkdir(String path, int mode) throws FuseException;
	int mknod(String path, int mode, int rdev) throws FuseException;
	int open(String path, int flags, FuseOpenSetter openSetter) throws FuseException;
	int read(String path, Object fileHandle, ByteBuffer buffer, long offset) throws FuseException;
	int readlink(String path, CharBuffer link) throws FuseException;
	int release(String path, Object fileHandle, int flags) throws FuseException;
	int rename(String from, String to) throws FuseException;
	int rmdir(String path) throws FuseException;
	int statfs(FuseStatfsSetter statfsSetter) throws FuseException;
	int symlink(String from, String to) throws FuseException;
	int truncate(String path, long size) throws FuseException;
	int unlink(String path) throws FuseException;
	int utime(String path, int atime, int mtime) throws FuseException;
	int write(String path, Object fileHandle, boolean isWritepage, ByteBuffer buffer, long offset) throws FuseException;
}
