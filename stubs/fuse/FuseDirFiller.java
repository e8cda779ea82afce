/* Stand-in for fuse-j (package fuse), which no registry serves, on machines without the FUSE kernel device: only the members the project calls. */
package fuse;

public interface FuseDirFiller {
	void add(String name, long inode, int mode);
}
