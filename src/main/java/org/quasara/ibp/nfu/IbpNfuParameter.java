package org.quasara.ibp.nfu;

/**
 * One parameter of an NFU operation: its io type and the region offset..offset+len of data.
 */
public class IbpNfuParameter {
	private final IbpNfu.IOType type;
	private final byte[] data;
	private final int offset;
	private final int len;

	public IbpNfuParameter(IbpNfu.IOType type, byte[] data, int offset, int len) {
		this.type = type;
		this.data = data;
		this.offset = offset;
		this.len = len;
	}

	public IbpNfu.IOType getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLen() {
		return len;
	}
}
