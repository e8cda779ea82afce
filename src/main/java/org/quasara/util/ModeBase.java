/*
 * Keeps a file's type and permission flags in one int. Each getter and setter reads or changes the
 * single bit at the matching Stat.Mode index constant through get and set. asInt returns the
 * packed bits as they are.
 */
package org.quasara.util;

/**
 * A file mode held as bits, one per index of Stat.Mode.
 */
public class ModeBase implements Stat.Mode {
	/**
	 * Bit n is set when the flag whose Stat.Mode index is n is true.
	 */
	private int bits;

	public ModeBase() {
		this(0);
	}

	/**
	 * The value is stored as given, with no masking, so bits outside the defined indexes are kept.
	 */
	public ModeBase(int bits) {
		this.bits = bits;
	}

	/**
	 * For index 3 the mask is 1 << 3 = 8. Java's shift uses the index modulo 32, so distinct flags
	 * need indexes below 32.
	 */
	private boolean get(int index) {
		return (bits & (1 << index)) != 0;
	}

	/**
	 * Changes only the chosen bit. For example, clearing index 3 from bits 12 ANDs with ~8 and
	 * leaves 4.
	 */
	private void set(int index, boolean value) {
		if (value)
			bits |= 1 << index;
		else
			bits &= ~(1 << index);
	}

	public boolean isdir() { return get(IS_DIR_INDEX); }
	public boolean ischr() { return get(IS_CHAR_INDEX); }
	public boolean isblk() { return get(IS_BLOCK_INDEX); }
	public boolean isreg() { return get(IS_REGULAR_INDEX); }
	public boolean isfifo() { return get(IS_FIFO_INDEX); }
	public boolean islnk() { return get(IS_LINK_INDEX); }
	public boolean issock() { return get(IS_SOCKET_INDEX); }
	public boolean ruser() { return get(RUSER_INDEX); }
	public boolean wuser() { return get(WUSER_INDEX); }
	public boolean xusr() { return get(XUSER_INDEX); }
	public boolean rgrp() { return get(RGROUP_INDEX); }
	public boolean wgrp() { return get(WGROUP_INDEX); }
	public boolean xgrp() { return get(XGROUP_INDEX); }
	public boolean roth() { return get(ROTHER_INDEX); }
	public boolean woth() { return get(WOTHER_INDEX); }
	public boolean xoth() { return get(XOTHER_INDEX); }
	public boolean suid() { return get(SUID_INDEX); }
	public boolean sgid() { return get(GID_INDEX); }
	public boolean svtx() { return get(SVTX_INDEX); }

	public void set_isdir(boolean isdir) { set(IS_DIR_INDEX, isdir); }
	public void set_ischr(boolean ischr) { set(IS_CHAR_INDEX, ischr); }
	public void set_isblk(boolean isblk) { set(IS_BLOCK_INDEX, isblk); }
	public void set_isreg(boolean isreg) { set(IS_REGULAR_INDEX, isreg); }
	public void set_isfifo(boolean isfifo) { set(IS_FIFO_INDEX, isfifo); }
	public void set_islnk(boolean islnk) { set(IS_LINK_INDEX, islnk); }
	public void set_issock(boolean issock) { set(IS_SOCKET_INDEX, issock); }
	public void set_ruser(boolean ruser) { set(RUSER_INDEX, ruser); }
	public void set_wuser(boolean wuser) { set(WUSER_INDEX, wuser); }
	public void set_xusr(boolean xuser) { set(XUSER_INDEX, xuser); }
	public void set_rgrp(boolean rgrp) { set(RGROUP_INDEX, rgrp); }
	public void set_wgrp(boolean wgrp) { set(WGROUP_INDEX, wgrp); }
	public void set_xgrp(boolean xgrp) { set(XGROUP_INDEX, xgrp); }
	public void set_roth(boolean roth) { set(ROTHER_INDEX, roth); }
	public void set_woth(boolean woth) { set(WOTHER_INDEX, woth); }
	public void set_xoth(boolean xoth) { set(XOTHER_INDEX, xoth); }
	public void set_suid(boolean suid) { set(SUID_INDEX, suid); }
	public void set_sgid(boolean sgid) { set(GID_INDEX, sgid); }
	public void set_svtx(boolean svtx) { set(SVTX_INDEX, svtx); }

	/**
	 * Returns the raw bits, so the result depends on the bit positions that Stat.Mode's indexes
	 * set.
	 */
	public int asInt() {
		return bits;
	}
}
