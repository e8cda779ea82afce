/* Stand-in for fuse-j (package fuse), which no registry serves, on machines without the FUSE kernel device: only the members the project calls. */
package fuse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import org.apache.commons.logging.Log;

/**
 * Does the kernel's part in its plainest form: it reads one operation a line from standard input
 * ("getattr /a", "getdir /", "mkdir /a 0755", "statfs", ...; the arguments of each are those of
 * Filesystem3 without the setters, file handles and buffers), calls the filesystem and prints what
 * the setters and the filler received, then the return code or the errno of a FuseException. The
 * mount ends at the end of the input.
 */
public class FuseMount {

	public static void mount(String[] args, Filesystem3 fs, Log log) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+");
			if (a[0].length() == 0) {
				continue;
			}
			try {
				System.out.println(a[0] + " returned " + call(fs, a));
			} catch (FuseException e) {
				System.out.println(a[0] + " errno " + e.getErrno() + " (" + e.getMessage() + ")");
			} catch (Exception e) {
				log.error(line, e);
				System.out.println(a[0] + " failed: " + e);
			}
		}
	}

	private static int call(Filesystem3 fs, String[] a) throws FuseException {
		String op = a[0];
		if (op.equals("getattr")) {
			return fs.getattr(a[1], (inode, mode, nlink, uid, gid, rdev, size, blocks, atime, mtime, ctime) ->
				System.out.println("getattr set inode=" + inode + " mode=" + Integer.toOctalString(mode) + " nlink=" + nlink + " uid=" + uid
						+ " gid=" + gid + " rdev=" + rdev + " size=" + size + " blocks=" + blocks + " atime=" + atime + " mtime=" + mtime + " ctime=" + ctime));
		} else if (op.equals("getdir")) {
			return fs.getdir(a[1], (name, inode, mode) ->
				System.out.println("getdir add name=" + name + " inode=" + inode + " mode=" + Integer.toOctalString(mode)));
		} else if (op.equals("statfs")) {
			return fs.statfs((blockSize, blocks, blocksFree, blocksAvail, files, filesFree, namelen) ->
				System.out.println("statfs set blockSize=" + blockSize + " blocks=" + blocks + " blocksFree=" + blocksFree + " blocksAvail=" + blocksAvail
						+ " files=" + files + " filesFree=" + filesFree + " namelen=" + namelen));
		} else if (op.equals("open")) {
			return fs.open(a[1], Integer.decode(a[2]), new FuseOpenSetter() {});
		} else if (op.equals("read")) {
			ByteBuffer buffer = ByteBuffer.allocate(Integer.parseInt(a[3]));
			int rc = fs.read(a[1], null, buffer, Long.parseLong(a[2]));
			System.out.println("read " + buffer.position() + " bytes: " + new String(buffer.array(), 0, buffer.position()));
			return rc;
		} else if (op.equals("write")) {
			return fs.write(a[1], null, false, ByteBuffer.wrap(a[3].getBytes()), Long.parseLong(a[2]));
		} else if (op.equals("readlink")) {
			CharBuffer link = CharBuffer.allocate(4096);
			int rc = fs.readlink(a[1], link);
			link.flip();
			System.out.println("readlink " + link);
			return rc;
		} else if (op.equals("mkdir")) {
			return fs.mkdir(a[1], Integer.decode(a[2]));
		} else if (op.equals("mknod")) {
			return fs.mknod(a[1], Integer.decode(a[2]), Integer.parseInt(a[3]));
		} else if (op.equals("chmod")) {
			return fs.chmod(a[1], Integer.decode(a[2]));
		} else if (op.equals("chown")) {
			return fs.chown(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]));
		} else if (op.equals("truncate")) {
			return fs.truncate(a[1], Long.parseLong(a[2]));
		} else if (op.equals("utime")) {
			return fs.utime(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]));
		} else if (op.equals("flush")) {
			return fs.flush(a[1], null);
		} else if (op.equals("fsync")) {
			return fs.fsync(a[1], null, Boolean.parseBoolean(a[2]));
		} else if (op.equals("release")) {
			return fs.release(a[1], null, Integer.decode(a[2]));
		} else if (op.equals("link")) {
			return fs.link(a[1], a[2]);
		} else if (op.equals("symlink")) {
			return fs.symlink(a[1], a[2]);
		} else if (op.equals("rename")) {
			return fs.rename(a[1], a[2]);
		} else if (op.equals("rmdir")) {
			return fs.rmdir(a[1]);
		} else if (op.equals("unlink")) {
			return fs.unlink(a[1]);
		}
		// ENOSYS, as the kernel answers an operation it does not know
		throw new FuseException("unknown operation").initErrno(38);
	}
}
