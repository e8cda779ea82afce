/* Stand-in for fuse-j (package fuse), which no registry serves, on machines without the FUSE kernel device: only the members the project calls. */
package fuse;

public interface FuseStatfsSetter {
	void set(int blockSize, int blocks, int blocksFree, int blocksAvail, int files, int filesFree, int namelen);
}
