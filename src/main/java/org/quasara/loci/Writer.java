/*
 * Builds every block mapping first, adding each to the exnode and to a shared job queue, then
 * starts worker threads that take mappings off the queue and upload them. Workers share the open
 * file, the attributes, the depot list and a one-slot failure array. The calling thread waits for
 * all workers, closes the file and reports any recorded failure as an IOException.
 */
package org.quasara.loci;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.DepotList;
import edu.utk.cs.loci.transfer.JobQueue;
import edu.utk.cs.loci.transfer.PhysicalSyncFile;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;

/**
 * Uploads a local file in blocks of transferSize bytes, each block copies times, every copy to an
 * allocation on the next depot of the list, and adds one mapping per copy to the exnode.
 */
public class Writer {
	/** depots tried for one copy of a block before the upload fails */
	private static final int TRIES = 3;

	/** functionName names an end-to-end function; none is applied (callers pass null). */
	public static void write(BasicExnode exnode, String inputFile, int transferSize, int threads, int durationSecs,
			int copies, final DepotList depots, String functionName) throws IOException {
		// Every worker reads from this one handle at its own mapping's offset, so it is closed
		// only after all workers have joined.
		final SyncFile file = new PhysicalSyncFile(inputFile, "r");
		final IbpAttributes attr = new IbpAttributes(durationSecs, IbpProtocol.Reliability.IBP_HARD,
				IbpProtocol.StorageTypes.IBP_BYTEARRAY);
		long length = new File(inputFile).length();
		final JobQueue<DataMapping> queue = new JobQueue<DataMapping>();
		// For example, a 2500-byte file with transferSize 1000 and copies 2 gives offsets 0, 1000
		// and 2000 with sizes 1000, 1000 and 500, which makes six mappings. An empty file gives
		// none.
		for (long offset = 0; offset < length; offset += transferSize) {
			long size = Math.min(transferSize, length - offset);
			for (int c = 0; c < copies; c++) {
				DataMapping map = new DataMapping();
				map.add(new IntegerMetadata("exnode_offset", offset));
				map.add(new IntegerMetadata("logical_length", size));
				map.add(new IntegerMetadata("alloc_length", size));
				map.add(new IntegerMetadata("alloc_offset", 0));
				map.add(new IntegerMetadata("e2e_blocksize", 0));
				exnode.mappings().add(map);
				queue.add(map);
			}
		}

		// Workers check this before taking each new mapping, so one failure stops the others after
		// their current block.
		final Exception[] failure = new Exception[1];
		// A threads value of zero or less still starts one worker.
		Thread[] workers = new Thread[Math.max(1, threads)];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new Thread() {
				public void run() {
					IbpConnector conn = new Connection(true);
					IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(LStoreSettings.IBP_SOCKET_TO, LStoreSettings.IBP_SOCKET_TO);
					try {
						while (failure[0] == null) {
							// When the queue is empty this throws NoSuchElementException, which
							// the outer catch treats as the normal end of the worker.
							DataMapping map = queue.remove();
							int size = (int) map.getLogicalLength();
							// Each try takes the next depot. After TRIES IBPExceptions the last
							// one is rethrown and recorded; other exceptions are recorded at once.
							for (int tries = 1;; tries++) {
								Depot depot = depots.next();
								try {
									SetOfCapabilities caps = conn.allocate(depot, 0, LStoreSettings.IBP_SOCKET_TO, size, attr);
									// A store that moves fewer bytes than the block holds is
									// treated like a depot failure and retried.
									if (conn.store(caps.getWriteCapability(), timer, file, size, map.getExnodeOffset()) != size)
										throw new IBPException("short store");
									map.setAllocation(new Allocation(caps.getReadCapability(), caps.getWriteCapability(),
											caps.getManageCapability()));
									break;
								} catch (IBPException e) {
									Log.warn("Block at " + map.getExnodeOffset() + " failed on " + depot + ": " + e.getMessage());
									if (tries == TRIES)
										throw e;
								}
							}
						}
					} catch (NoSuchElementException e) {
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			};
			workers[i].start();
		}
		try {
			for (Thread t : workers)
				t.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		file.close();
		if (failure[0] != null)
			throw new IOException("Upload of " + inputFile + " failed: " + failure[0].getMessage());
	}
}
