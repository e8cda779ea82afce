/* Stand-in for fuse-j (package fuse), which no registry serves, on machines without the FUSE kernel device: only the members the project calls. */
package fuse;

public class FuseException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errno;

	public FuseException(String message) {
		super(message);
	}

	public FuseException initErrno(int errno) {
		this.errno = errno;
		return this;
	}

	public int getErrno() {
		return errno;
	}
}
