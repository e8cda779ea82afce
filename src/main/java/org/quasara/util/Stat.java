package org.quasara.util;

import java.util.Date;

public interface Stat {
	public interface Mode {
		public final static int MODE_BITS = 19;
		public final static int IS_DIR_INDEX = 0;
		public final static int IS_CHAR_INDEX = 1;
		public final static int IS_BLOCK_INDEX = 2;
		public final static int IS_REGULAR_INDEX = 3;
		public final static int IS_FIFO_INDEX = 4;
		public final static int IS_LINK_INDEX = 5;
		public final static int IS_SOCKET_INDEX = 6;
		public final static int RUSER_INDEX = 7;
		public final static int WUSER_INDEX = 8;
		public final static int XUSER_INDEX = 9;
		public final static int RGROUP_INDEX = 10;
		public final static int WGROUP_INDEX = 11;
		public final static int XGROUP_INDEX = 12;
		public final static int ROTHER_INDEX = 13;
		public final static int WOTHER_INDEX = 14;
		public final static int XOTHER_INDEX = 15;
		public final static int SUID_INDEX = 16;
		public final static int GID_INDEX = 17;
		public final static int SVTX_INDEX = 18;

		boolean isdir();
		boolean ischr();
		boolean isblk();
		boolean isreg();
		boolean isfifo();
		boolean islnk();
		boolean issock();

		boolean ruser();
		boolean wuser();
		boolean xusr();

		boolean rgrp();
		boolean wgrp();
		boolean xgrp();

		boolean roth();
		boolean woth();
		boolean xoth();

		boolean suid();
		boolean sgid();
		boolean svtx();

		void set_isdir(boolean isdir);
		void set_ischr(boolean ischr);
		void set_isblk(boolean isblk);
		void set_isreg(boolean isreg);
		void set_isfifo(boolean isfifo);
		void set_islnk(boolean islnk);
		void set_issock(boolean issock);

		void set_ruser(boolean ruser);
		void set_wuser(boolean wuser);
		void set_xusr(boolean xuser);

		void set_rgrp(boolean rgrp);
		void set_wgrp(boolean wgrp);
		void set_xgrp(boolean xgrp);

		void set_roth(boolean roth);
		void set_woth(boolean woth);
		void set_xoth(boolean xoth);

		void set_suid(boolean suid);
		void set_sgid(boolean sgid);
		void set_svtx(boolean svtx);

		int asInt();
	}

	/**
	@return The mode of the file
	*/
	Mode get_mode();
	
	/**
	@return The file inode number
	*/
	long get_ino();
	
	/**
	@return The device number
	*/
	long get_device();
	
	/**
	@return A count of hard links to the file
	*/
	long get_nlink();
	
	/**
	@return A numeric user ID of the owner of the file
	*/
	long get_uid();
	
	/**
	@return A numeric group ID of the owner of the file
	*/
	long get_gid();
	
	/**
	@return The size of the file in bytes
	*/
	long get_size();
	
	/**
	@return The last time the file was accessed
	*/
	Date get_atime();

	/**
	@return The residual microseconds associated with get_atime
	*/
	long get_atime_usec();
	
	/**
	@return The last time the file was modified
	*/
	Date get_mtime();

	/**
	@return The residual microseconds associated with get_mtime
	*/
	long get_mtime_usec();
	
	/**
	@return The time when the status of the file was last changed
	*/
	Date get_ctime();

	/**
	@return The residual microseconds associated with get_ctime
	*/
	long get_ctime_usec();
	
	/**
	@return The number of 512-byte blocks allocated to the file
	*/
	long get_blocks();
	
	/**
	@return The block size for file system I/O
	*/
	int get_blksize();


	void set_mode(Mode mode);
	void set_ino(long ino);
	void set_device(long device);
	void set_nlink(long nlink);
	void set_uid(long uid);
	void set_gid(long gid);
	void set_size(long size);

	void set_atime(Date atime);
	void set_atime_usec(long atime_usec);
	void set_mtime(Date mtime);
	void set_mtime_usec(long mtime_usec);
	void set_ctime(Date ctime);
	void set_ctime_usec(long ctime_usec);

	void set_blocks(long blocks);
	void set_blksize(int blksize);
}
