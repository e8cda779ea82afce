package org.quasara.ibp.stream;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.Log;

/**
 * Reads the data an exnode describes, fetching each block in its own thread into one of a fixed
 * set of buffers. Buffers are chained in read order through bufferInfo, and each drained buffer is
 * refilled with the next mapping.
 */
public class IBPInputStream extends InputStream {

	private boolean dbg = true;

	private int blockSize = 512 * 1024; //This value is determined automatically
	private long totalSize; //This value is taken from the exnode
	private int nThreads = 3; //Initial value, can be set by the user
	private int maxThreads; //This value is determined by the number of blocks

	//General variables
	private Exnode exnode;
	private Iterator<DataMapping> loadedBlocks = null;

	//Reading variables
	private byte[][] buffer;
	private int[] bufferInfo;
	private int lastActivatedBuffer, activeOutputBuffer, activeBufferOffset;
	private boolean unlinkedReadyLeaf;
	private Exception exceptionToThrow;

	//statistics
	private long bytesRead = 0;

	public IBPInputStream(Exnode exnode, int nThreads) {
		this.exnode = exnode;

		this.totalSize = ExnodeUtil.getLength(exnode.mappings());
		Log.trace("IBPInputStream: totalsize = " + totalSize);

		//get the block size from first block
		DataMapping map = getNextBlock();
		// The first mapping sets the buffer size. A BlockReader later replaces its buffer with the
		// array it reads, so later blocks may have other lengths.
		this.blockSize = (int) map.getLogicalLength();
		Log.trace("IBPInputStream: blocksize = " + blockSize);

		// Without this reset, startInitialReadingThreads would skip the first mapping, which was
		// already taken from the iterator.
		this.loadedBlocks = null;//needed re-set the iterator since getNextBlock already used it
		// Rounds up to whole blocks. For example, 5242880 bytes in 2097152-byte blocks gives 2 + 1
		// = 3.
		this.maxThreads = (int) (totalSize / blockSize) + (totalSize % blockSize > 0 ? 1 : 0);
		// The cap makes sure every initial buffer gets a mapping. Counts below maxThreads are kept
		// as given.
		setNumberOfThreads(nThreads);

		Log.trace("IBPInputStream: nThreads = " + nThreads);

		//initialize all buffers and data structures
		this.buffer = new byte[this.nThreads][blockSize]; //buffer area
		this.bufferInfo = new int[this.nThreads]; //pointer (reversed data) to data status
		/*
		  bufferInfo status (a non-zero value v links to buffer |v| - 1):
		  negative value: block being read, next block linked
		  positive value: block ready, next block linked
		  zero: last activated block, no next block linked yet
		*/
		this.activeOutputBuffer = -1;
		this.exceptionToThrow = null;

		startInitialReadingThreads();
		if (dbg) printBufferInfo();
	}

	private DataMapping getNextBlock() {
		if (loadedBlocks == null) {
			Log.trace("IBPInputStream: loading mappings from exnode");
			loadedBlocks = ExnodeUtil.getAllData(exnode.mappings());
		}
		if (loadedBlocks.hasNext())
			return loadedBlocks.next();
		else
			return null;
	}

	/**
	* This method starts the initial set of threads
	*/
	private void startInitialReadingThreads() {
		// -1 tells startBlockReading that there is no earlier buffer to link from.
		this.lastActivatedBuffer = -1;
		this.unlinkedReadyLeaf = false;
		// Buffers start in order 0..n-1, so the chain begins at buffer 0, which becomes the first
		// output buffer.
		for (int i = 1; i <= buffer.length; i++) {
			DataMapping block = getNextBlock();
			startBlockReading(block, i-1);
		}

		this.activeOutputBuffer = 0;
		this.activeBufferOffset = 0;
	}

	private void printBufferInfo() {
		for (int i = 0; i < buffer.length; i++)
			System.out.print("[" + bufferInfo[i] + "]");
		Log.info("active = " + activeOutputBuffer);
		Log.info("lastActiveted = " + lastActivatedBuffer);
	}

	/**
	* Limit number of threads to run to the given number.
	* This method will also determined the minimum number if the given number is bigger than that number
	* @param nThreads
	* @return The actual number of threads set.
	*/
	private int setNumberOfThreads(int nThreads) {
		this.nThreads = (nThreads > maxThreads ? maxThreads : nThreads);
		return this.nThreads;
	}

	/**
	* The number of parallel threads to be used to read the data
	*/
	public int getNumberOfThreads() {
		return nThreads;
	}

	/**
	* This value represents the total length of the data. This might be useful in some applications
	* who read the data.
	*/
	public long getLength() {
		return totalSize;
	}

	/**
	* Given the stream-like behavioar of the reading, this method check several conditions before and after
	* the method is called. This is used in the @read methods implemented in this class.
	* @return false if there is no more data to read, true otherwise
	*/
	private synchronized boolean setupRead() throws IOException {

		//if block in use emptied, switch to next one
		if (activeOutputBuffer >= 0 && activeBufferOffset >= buffer[activeOutputBuffer].length) {
			int currentActiveBuffer = activeOutputBuffer;
			// A link v points to buffer v - 1, so a tail with no link (0) gives -1, which means
			// end of data.
			activeOutputBuffer = bufferInfo[activeOutputBuffer] - 1;
			activeBufferOffset = 0;
			//start next block into the buffer just read
			DataMapping map = getNextBlock();
			if (map != null) {
				// With a single buffer the tail is the buffer just read, which the next block refills.
				if (activeOutputBuffer == -1) activeOutputBuffer = currentActiveBuffer;
				startBlockReading(map, currentActiveBuffer);
			}
			if (dbg) printBufferInfo();
		}

		if (activeOutputBuffer == -1) {
			//no more data
			if (dbg) Log.info("No more data");
			return false;
		}

		//active output buffer has no data
		if (bufferInfo[activeOutputBuffer] < 0 
				|| (bufferInfo[activeOutputBuffer] == 0 && !unlinkedReadyLeaf)) {
			//wait until next buffer is ready
			try {
				synchronized (this) {
					wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			
		}
		// An error recorded by a reader thread is raised on the next read.
		if (exceptionToThrow != null) {
			throw new IOException("IBP read error: " + exceptionToThrow.getMessage());
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!setupRead()) return -1;
		// The mask keeps byte 0xFF from coming back as -1, which would mean end of stream.
		return buffer[activeOutputBuffer][activeBufferOffset++] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {

		if (!setupRead()) return -1;

		//number of bytes available to read, may not be enough
		int availableBytes = buffer[activeOutputBuffer].length - activeBufferOffset;
		// This never copies past the current buffer, so callers get short reads and must loop. For
		// example, at offset 500000 of a 524288-byte buffer, a request for 100000 bytes returns
		// 24288.
		int toCopy = (availableBytes < length ? availableBytes : length);
		System.arraycopy(buffer[activeOutputBuffer], activeBufferOffset, b, offset, toCopy);

		activeBufferOffset += toCopy;
		return toCopy;
	}

	@Override 
	public int available() throws IOException {
		int sum = 0, bufferId = activeOutputBuffer;
		// Buffers that are finished and already linked (positive) are counted, and so is a ready
		// tail, whose value is 0. After the end of data the active index is -1.
		while (bufferId >= 0 && (bufferInfo[bufferId] > 0 || bufferInfo[bufferId] == 0 && unlinkedReadyLeaf)) {
			//add length of the buffer
			sum += buffer[bufferId].length;
			bufferId = bufferInfo[bufferId] - 1;
		}
		// Bytes already consumed from the active buffer are not available.
		sum -= activeBufferOffset;
		return sum;
	}

	/**
	* Used to start a new block reading thread. Basically, the idea is to read each io block
	* in a separate thread, using a buffer for temporary storage (before writing to output stream)
	*/
	private synchronized void startBlockReading(DataMapping block, int bufferIndex) {
		//if first time used
		if (lastActivatedBuffer >= 0) {
			// This links the previous tail to the new buffer. The sign keeps whether that tail was
			// already finished. For example, if tail 2 is still reading and the new buffer is 0,
			// bufferInfo[2] becomes -1.
			bufferInfo[lastActivatedBuffer] =  (bufferIndex + 1) * (unlinkedReadyLeaf ? 1 : -1);
			unlinkedReadyLeaf = false;
		}
		//new buffer ready to receive data, but no buffer linked yet
		bufferInfo[bufferIndex] = 0;
		//let next thread use it (when all data is ready for the current buffer)
		lastActivatedBuffer = bufferIndex;

		BlockReader br = new BlockReader(block, bufferIndex);
		br.start();
		if (dbg) Log.info("IBPOutputStream: Threads running: " + nThreads + "/" + maxThreads);
	}

	/**
	* Once a block has been read completely, notify this to the parent class
	*/
	private synchronized void finishBlockReading(int bufferIndex) {

		// This uses the buffer's length after trimming to the logical length.
		bytesRead += buffer[bufferIndex].length;
		if (dbg) Log.info("IBPInputStream: block just read " + bufferIndex + "/" + bytesRead);

		//finish this block
		bufferInfo[bufferIndex] *= -1;

		if (dbg) printBufferInfo();
		//let the next buffer know that this one is ready
		if (bufferInfo[bufferIndex] == 0)
			unlinkedReadyLeaf = true;

		//wake up the reader waiting for the active buffer
		if (activeOutputBuffer == bufferIndex)
			notify();
	}

	private void setException(Exception e) {
		this.exceptionToThrow = e;
	}

	/**
	* Internal class used to start a new block reading thread. Basically, the idea is to read each io block
	* in a separate thread, using a buffer for temporary storage (before writing to output stream)
	*/
	protected class BlockReader extends Thread {

		private DataMapping map;
		private int bufferIndex;

		public BlockReader(DataMapping map, int bufferIndex) {
			this.map = map;
			this.bufferIndex = bufferIndex;
			if (dbg) Log.info("IBPInputStream: map = " + map.toXML());
		}

		/**
		 * There are up to 3 attempts. After the last failure the exception is stored and the buffer
		 * is finished all the same, so a reader waiting for it wakes up and gets the error.
		 */
		public void run()  {
			int tries = 3;
			while (tries-- > 0) {
				try {
					long logLen = map.getLogicalLength();
					buffer[bufferIndex] = map.read(60 * 1000, logLen, 0L, 0);
					// The trim makes the buffer length equal this block's logical length, which
					// setupRead and available use as the data size.
					if (buffer[bufferIndex].length > logLen) {
						byte tmp[] = new byte[(int) logLen];
						System.arraycopy(buffer[bufferIndex], 0, tmp, 0, tmp.length);
						buffer[bufferIndex] = tmp;
					}
					if (dbg) Log.info("IBPInputStream: read = " + buffer[bufferIndex].length + "/" + logLen 
							+ " - block = " + bufferIndex);
				} catch (edu.utk.cs.loci.exception.ReadException e) {
					e.printStackTrace();
					if (tries == 0) {
						//set exception so the stream can throw it later
						setException(e);
						break;
					}
					continue;
				}
				break;
			}

			finishBlockReading(bufferIndex);
		}
	}

	/**
	* Simple test application
	*/
	public static void main(String[] args) {
		if (args.length <= 0) {
			Log.info("Usage: prog <exnode>"); return;
		}

		try {

			File exnodeFile = new File(args[0]);
			byte[] exnodeData = new byte[(int) exnodeFile.length()];
			FileInputStream fileIn = new FileInputStream(exnodeFile);
			fileIn.read(exnodeData);
			Exnode exnode = XmlToExnode.fromXML(exnodeFile.toURI().toString());
			IBPInputStream ibpIn = new IBPInputStream(exnode, 15);
			
			
			// The whole stream is read into one array, so the length must fit in an int.
			int dataSize = (int) ibpIn.getLength();
			Log.info("Data size from Exnode = " + dataSize);

			byte buf[] = new byte[dataSize];
			int r = 0;

			// Each read returns at most one buffer's worth of bytes, so a single call cannot fill
			// buf.
			for (int totalRead = 0; totalRead < dataSize; totalRead += r)  {
				//read all the stream at once
				r = ibpIn.read(buf, totalRead, buf.length-totalRead);
				Log.info("Just read from exnode: " + r);
			}
			Log.info("Read done, recovering to rec_" + exnode.metadata().getMetadata("filename").getString());
			
			File fileOut = new File("rec_"+exnode.metadata().getMetadata("filename").getString());
			FileOutputStream fileOutput = new FileOutputStream(fileOut);
			fileOutput.write(buf);
			
			// All data has been consumed, so this read is expected to return -1.
			Log.info("Read over bounds test, return = " + ibpIn.read(buf));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
