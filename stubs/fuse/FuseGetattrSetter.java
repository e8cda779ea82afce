/* Stand-in for fuse-j (package fuse), which no registry serves, on machines without the FUSE kernel device: only the members the project calls. */
package fuse;

public interface FuseGetattrSetter {
	void set(long inode, int mode, int nlink, int uid, int gid, int rdev, long size, long blocks, int atime, int mtime, int ctime);
}
