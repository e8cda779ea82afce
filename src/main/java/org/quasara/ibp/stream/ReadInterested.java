/*
 * Callback interface for a reader's consumer, which receives data buffers, errors and the end of
 * reading.
 */
package org.quasara.ibp.stream;

import java.nio.ByteBuffer;

public interface ReadInterested {
	public void writeBuffer(ByteBuffer buf);
	public void errorOcurred(Exception e);	
	public void finishRead();
}
