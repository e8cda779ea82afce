package org.quasara.util;

import java.util.Date;

public class StatBase implements Stat {


	protected long size = 0;

	protected Mode mode = null;

	public StatBase()
	{
	}

	/**
	 * @return The mode of the file
	 */
	@Override
	public Mode get_mode() {
		return mode;
	}

	/**
	 * @return The file inode number
	 */
	@Override
	public long get_ino() {
		return 0;
	}

	/**
	 * @return The device number
	 */
	@Override
	public long get_device() {
		return 0;
	}

	/**
	 * @return A count of hard links to the file
	 */
	@Override
	public long get_nlink() {
		return 0;
	}

	/**
	 * @return A numeric user ID of the owner of the file
	 */
	@Override
	public long get_uid() {
		return 0;
	}

	/**
	 * @return A numeric group ID of the owner of the file
	 */
	@Override
	public long get_gid() {
		return 0;
	}

	/**
	 * @return The size of the file in bytes
	 */
	@Override
	public long get_size() {
		return size;
	}

	/**
	 * @return The last time the file was accessed
	 */
	@Override
	public Date get_atime() {
		return null;
	}

	/**
	 * @return The residual microseconds associated with get_atime
	 */
	@Override
	public long get_atime_usec() {
		return 0;
	}

	/**
	 * @return The last time the file was modified
	 */
	@Override
	public Date get_mtime() {
		return null;
	}

	/**
	 * @return The residual microseconds associated with get_mtime
	 */
	@Override
	public long get_mtime_usec() {
		return 0;
	}

	/**
	 * @return The time when the status of the file was last changed
	 */
	@Override
	public Date get_ctime() {
		return null;
	}

	/**
	 * @return The residual microseconds associated with get_ctime
	 */
	@Override
	public long get_ctime_usec() {
		return 0;
	}

	/**
	 * @return The number of 512-byte blocks allocated to the file
	 */
	@Override
	public long get_blocks() {
		return 0;
	}

	/**
	 * @return The block size for file system I/O
	 */
	@Override
	public int get_blksize() {
		return 0;
	}

	@Override
	public void set_mode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public void set_ino(long ino) {
		//nop
	}

	@Override
	public void set_device(long device) {
		//nop
	}

	@Override
	public void set_nlink(long nlink) {
		//nop
	}

	@Override
	public void set_uid(long uid) {
		//nop
	}

	@Override
	public void set_gid(long gid) {
		//nop
	}

	@Override
	public void set_size(long size) {
		this.size = size;
	}

	@Override
	public void set_atime(Date atime) {
		//nop
	}

	@Override
	public void set_atime_usec(long atime_usec) {
		//nop
	}

	@Override
	public void set_mtime(Date mtime) {
		//nop
	}

	@Override
	public void set_mtime_usec(long mtime_usec) {
		//nop
	}

	@Override
	public void set_ctime(Date ctime) {
		//nop
	}

	@Override
	public void set_ctime_usec(long ctime_usec) {
		//nop
	}

	@Override
	public void set_blocks(long blocks) {
		//nop
	}

	@Override
	public void set_blksize(int blksize) {
		//nop
	}

}
