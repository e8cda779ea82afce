package org.quasara.ibp.stream;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.exnode.StringMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Depot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.Mapping;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.Log;

/**
 * Uploads written bytes as fixed-size blocks, each with its own allocation, chosen round-robin
 * over the depots, and its own thread. Every block gets one mapping in the exnode.
 */
public class IBPOutputStream extends OutputStream {

	private boolean dbg = true;
	
	/**
	 * With the <= check in getNextDepotIndex, a depot is skipped from its sixth recorded failure
	 * on.
	 */
	static private final int MAX_DEPOTS_FAILS = 5;

	//Depot information variables
	private Depot[] depot; private int currentDepot;
	private int[] depotFails;

	//Writing variables
	private BasicExnode exnode;
	private long currentOffset;
	private int blocksize, duration, maxThreads, threadsRunning;
	private Exception exceptionToThrow;
	private BlockWriter lastWriteThread;

	/**
	* Initialize output stream with the given depot
	*/
	public IBPOutputStream(Depot depot)  {
		// The delegate sizes depotFails to one entry before slot 0 is filled.
		this(new Depot[1]);
		this.depot[0] = depot;
	}

	/**
	* Initialize output stream with the given set of depots
	*/
	public IBPOutputStream(Depot[] depot) {
		this.depot = depot;
		this.currentDepot = 0;
		this.depotFails = new int[depot.length];
		this.exnode = new BasicExnode();
		this.currentOffset = 0;
		this.maxThreads = 6; //default value
		this.threadsRunning = 0;
		this.blocksize = 2 * 1024 * 1024;
		this.duration = 4 * 3600;
		this.exceptionToThrow = null;
		this.lastWriteThread = null;
	}

	/**
	* Set information about this file, like real filename
	*/
	public void setFilename(String filename)  {
		exnode.metadata().add(new StringMetadata("filename", filename));
	}

	/**
	* Set the maximum size for each block in the exnode
	*/
	public void setBlockSize(int blocksize) {
		// Only mappings created after this call use the new size. The current BlockWriter keeps
		// the size it read from its mapping.
		this.blocksize = blocksize;
	}

	/**
	* Set the duration of the allocations
	*/
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	* Limits the number of parallel threads to be used to upload the data
	*/
	public int setNumberOfThreads(int nThreads) {
		this.maxThreads = nThreads;
		return this.maxThreads;
	}

	/**
	* Write a single byte to IBP.
	*/
	public void write(int b) throws IOException {
		byte buf[] = new byte[1];
		buf[0] = (byte) b;
		this.write(buf);
	}

	/**
	* Write the contents of the array b to the IBP.
	* @throws IOException 
	* @param b
	*/
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	/**
	* Write the bytes of the given array to the IBP storage
	* both allocate the previous storage space in the network and uploads the data in 
	* a separate thread, blocking while the maximum number of upload threads is running
	* @param b
	*/
	public void write(byte[] b, int offset, int length) throws IOException {

		if (exceptionToThrow != null)
			throw new IOException( "IBPException: " + exceptionToThrow.getMessage());

		// -1 means no depot has failed yet for this block.
		int depotIndex = -1;
		// The order is: register the mapping, which advances currentOffset; allocate; wait for a
		// free slot; start the thread. The thread then waits until its buffer is full or finish is
		// called.
		if (lastWriteThread == null) {
			try {
				Log.trace("IBPOutputStream: creating new mapping");
				DataMapping map = getNextMapping();
				Log.trace("IBPOutputStream: getting new alloc");
				depotIndex = setNewAllocation(map, depotIndex);
				Log.trace("IBPOutputStream: creating new blockwriter");
				lastWriteThread = new BlockWriter(map, depotIndex);
				//verify if the thread can start
				Log.trace("IBPOutputStream: waitin slot do run");
				getPermissionToStartThread();
				lastWriteThread.start();
				Log.trace("IBPOutputStream: Threads running: " + threadsRunning + "/" + maxThreads);	
			} catch (IBPException e) {
				throw new IOException("IBPException: " + e.getMessage());
			}
		}

		//there is still place in the current write thread
		int catched = lastWriteThread.write(b, offset, length);
		if (catched < length) {
			//create a new write thread since it didn't fit into the last one
			lastWriteThread = null;
			Log.trace("IBPOutputStream: Write bytes left: " + (length - catched));
			write(b, offset + catched, length - catched);
		}
	}

	/**
	* This method blocks until all threads are finished. It will need to wait until all data is uploaded to start the serialization of the exnode
	* to file. 
	* @throws SerializeException 
	*/
	public synchronized String getExNodeData() throws SerializeException {
		//verify is there are pending operations
		while (threadsRunning > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (exceptionToThrow != null)
			throw new SerializeException("IBPException: " + exceptionToThrow.getMessage());
		return XmlToExnode.fromExnode(exnode);
	}

	/**
	* Make sure the upload of the last, possibly partial, block is started before closing the stream
	*/
	public void close()  {
		// lastWriteThread is null only if nothing was ever written.
		if (lastWriteThread != null)
			lastWriteThread.finish();
	}

	/**
	* Loop over the set of provided depots trying to find a suitable one
	* @param depotFailed index of the depot that just failed, or -1
	* @return index of the next usable depot, or -1 if none is left
	*/
	private int getNextDepotIndex(int depotFailed) {

		// The failure is counted against the depot before the search, so it can be excluded at
		// once.
		if (depotFailed >= 0) depotFails[depotFailed]++;
		//loop over the set of provided depots trying to find a suitable one
		int t = depot.length, toReturn = -1;
		// Each depot is visited at most once per call, starting from currentDepot. currentDepot is
		// left past the one returned. For example, with 3 depots, currentDepot 1 and depot 1 over
		// the limit, this returns 2 and leaves currentDepot at 0.
		while (toReturn < 0 && t-- > 0) {
			if (depotFails[currentDepot] <= MAX_DEPOTS_FAILS) toReturn = currentDepot;
			currentDepot = (currentDepot + 1) % depot.length;
		}
		return toReturn;
	}

	/**
	* create a new mapping with the default block size and register it in the internal exnode
	*/
	private DataMapping getNextMapping() {
		DataMapping newMap = new DataMapping();
		// Every mapping starts at full block size. finish replaces logical_length for the last
		// block.
		newMap.add(new IntegerMetadata("alloc_length", blocksize));
		newMap.add(new IntegerMetadata("alloc_offset", 0L));
		newMap.add(new IntegerMetadata("exnode_offset", currentOffset));
		newMap.add(new IntegerMetadata("logical_length", blocksize));

		// Offsets stay contiguous: 0, 2097152, 4194304 for 2 MiB blocks.
		currentOffset += blocksize;
		exnode.mappings().add(newMap);

		return newMap;
	}

	/**
	 * Tries depots until one allocation succeeds, counting each failure. It throws IBPException
	 * when no depot is left.
	 */
	private int setNewAllocation(Mapping map, int depotFailed) throws IBPException {
		//depot controll variables
		int depotIndex = getNextDepotIndex(depotFailed);
		while (depotIndex >= 0) {
			try {
				Log.trace("IBPOutputStream: allocating on " + depot[depotIndex].getHost());
				Allocation alloc = depot[depotIndex].allocateSoftByteArray(60 * 1000, duration, blocksize);
				Log.trace("IBPOutputStream: alloc done");
				map.setAllocation(alloc);
				return depotIndex;
			} catch (Exception e) {				
				Log.trace("IBPOutputStream: alloc error, try next");
				depotIndex = getNextDepotIndex(depotIndex);
			}
		}
		throw new IBPException(0);
	}

	/**
	* Verify if a new thread can start, or block and therefore let the caller wait until other threads are finished
	*/
	protected synchronized void getPermissionToStartThread()  { 
		// Each slot taken here is released by decrementThreadsRunning when its upload succeeds or fails.
		if (threadsRunning > maxThreads) {
			Log.trace("IBPOutputStream: waiting slot to run: " + threadsRunning);
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		threadsRunning++;
	}

	/**
	* Notify the parent that one thread just ended
	*/
	protected synchronized void decrementThreadsRunning() {
		threadsRunning--;
		//wake up callers waiting for a free slot or for all uploads to finish
		notifyAll();
		Log.trace("IBPOutputStream: opened slot to run: " + threadsRunning);
	}

	private void setException(Exception e) {
		this.exceptionToThrow = e;
	}

	/**
	* Internal class used to start a new block writing thread. Basically, the idea is to write each io block
	* in a separate thread, using a buffer for temporary storage (before uploading)
	*/
	protected class BlockWriter extends Thread {

		private int blocksize, depotIndex, offset;
		private DataMapping map;
		private byte[] buf;
		private boolean finishEarly;

		public BlockWriter(DataMapping map, int depotIndex) {
			super();
			this.map = map;
			this.depotIndex = depotIndex;
			// The block size is read back from the mapping. Parsing fails if the value does not
			// fit in an int.
			this.blocksize = Integer.parseInt("" + map.getMetadata("logical_length").getInteger().longValue());
			this.offset = 0;
			this.buf = new byte[blocksize];
			this.finishEarly = false;
			Log.trace("IBPOutputStream: new blockwriter, blocksize =  " + blocksize);
		}

		/**
		* Trivial write: the buffer will copy everything into its internal
		* storage, up to the maximum block size
		*/
		public int write(byte[] b) {
			return write(b, 0, b.length);
		}

		/**
		* Write maximum amount of data to internal buffer. If the input buffer is bigger than the remaining free space in the internal
		* buffer, only the part that fits is copied and the number of copied bytes is returned.
		*/
		public int write(byte[] b, int off, int len) {
			int sizeToAdd = len;
			//its bigger than the total block size
			if (offset + len >= blocksize) sizeToAdd = blocksize - offset;
			synchronized (this) {
				System.arraycopy(b, off, buf, offset, sizeToAdd);
				offset += sizeToAdd;
				if (offset >= blocksize)
					notify();
			}
			return sizeToAdd;
		}

		/**
		* In case the last buffer write isn't completely filled, 
		* make sure its upload and allocation is started
		*/
		public synchronized void finish() {
			this.finishEarly = true;
			//set up the real block size, the rest is junk (empty)
			map.add(new IntegerMetadata("logical_length", offset));
			notify();
		}

		public void run()  {
			//block until the buffer is full or the stream is closed
			synchronized (this) {
				// If the buffer is already full or finished before the thread runs, it skips the
				// wait, so a notify sent earlier is not missed.
				if (offset < blocksize && !finishEarly) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// There is one attempt per depot. After a failure, each retry moves the block to a new
			// allocation.
			int tries = depot.length;
			boolean updateAllocation = false;
			while (tries-- > 0) {
				try {
					if (updateAllocation) {
						depotIndex = setNewAllocation(map, depotIndex);
						Log.trace("IBPOutputStream: updating allocation");
					}
					int r = map.write(buf, 60*1000, buf.length);
					Log.trace("IBPOutputStream: write to IBP: " + r);
					decrementThreadsRunning();
				} catch (Exception e) {
					if (dbg) e.printStackTrace();
					updateAllocation = true;
					if (tries == 0) {
						//set exception so the stream can throw it later
						setException(e);
						decrementThreadsRunning();
					}
					continue;
				}
				break;
			}
		}
	}

	/**
	* Simple test application
	*/
	public static void main(String[] args) {
		if (args.length <= 0) {
			Log.info("Usage: prog < file>"); return;
		}
		long startTime = 0;
		long elapsedTime = 0; 
		long rate = 0;

		try {

			File file = new File(args[0]);
			FileInputStream fileIn = new FileInputStream(file);
			Depot depots[] = new Depot[3];
			depots[0] = new Depot(System.getProperty("ibp.depot.host", "10.0.0.61"), IbpProtocol.IBP_DATA_PORT);
			depots[1] = new Depot(System.getProperty("ibp.depot.host", "10.0.0.62"), IbpProtocol.IBP_DATA_PORT);
			depots[2] = new Depot(System.getProperty("ibp.depot.host", "10.0.0.64"), 6719);
			IBPOutputStream ibpOut = new IBPOutputStream(depots);
			ibpOut.setNumberOfThreads(20);
			ibpOut.setFilename(file.getName());

			int dataSize = (int) file.length();
			Log.info("Data size to upload = " + dataSize);

			byte buf[] = new byte[2 * 1024 * 1024];
			int r = 0;
			startTime = System.currentTimeMillis();
			for (int read = 0; read < dataSize; read += r)  {
				r = fileIn.read(buf);
				Log.info("Gonna write to IBP: " + r);
				ibpOut.write(buf, 0, r);
				Log.info("Just write to IBP: " + r);
			}
			ibpOut.close();
			elapsedTime = System.currentTimeMillis() - startTime;
			// The rate uses whole seconds of elapsed time.
			rate = file.length()*8 / Math.max(1, elapsedTime/1000); 
			Log.info("request took " + Long.toString(elapsedTime) + "ms. The rate is: " + rate + "bps." ); 
			String exnodeFile = args[0] + ".xnd";
			Log.info("Write done, creating exnode " + exnodeFile );
			FileWriter exnodeOut = new FileWriter(exnodeFile);
			exnodeOut.write(ibpOut.getExNodeData());
			exnodeOut.close();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
