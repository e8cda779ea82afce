/*
 * Command-line tester that makes a given number of byte-array allocations on one IBP depot and, if
 * asked, then writes one block of file data into each. main parses six arguments into the
 * constructor. perform reads the block once, allocates in a loop with one retry per allocation,
 * and queues each capability set when uploading. Afterwards it drains the queue through
 * uploadData. The log level is forced to TRACE at construction.
 */
package org.quasara.client;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import org.quasara.exception.LogLevelNotSupported;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;
import org.quasara.util.Display;
import org.quasara.util.Log;

public class AllocationTester {

	private String dataFileName;
	private InetSocketAddress addr;
	int allocs;
	int blockSize;
	int duration;
	boolean upload;
	
	AllocationTester(int nAlloc, InetSocketAddress depotAddr, boolean upl, int bs, String file, int duration){
		this.allocs = nAlloc;
		this.addr = depotAddr;
		this.upload = upl;
		// Block size arrives in kilobytes and is kept in bytes, so 4 becomes 4096.
		this.blockSize = bs*1024;
		this.dataFileName = file;
		this.duration = duration;

		try{
			Log.setLogLevel(Log.Level.TRACE);
		} catch (LogLevelNotSupported e){
			e.printStackTrace();
		}
		
	}
	
	public void perform() throws IBPException, IOException{

		byte[] data = getDataArray();

		IbpConnector conn = new Connection(true);

		// Duration is given in hours and passed on in seconds, so 2 gives 7200; -1 is kept as is
		// for an infinite allocation.
		IbpAttributes attr = new IbpAttributes(duration == -1 ? -1 : duration*3600, 
		   		IbpProtocol.Reliability.IBP_HARD, 
		   		IbpProtocol.StorageTypes.IBP_BYTEARRAY);

		Depot depot = new Depot(addr.getHostName(), addr.getPort());

		int counter = 0;

		Queue<SetOfCapabilities> q = new LinkedList<SetOfCapabilities>();
		SetOfCapabilities soc = null;

		// Post-increment makes the loop run exactly allocs times, with counter going from 1 to
		// allocs in the log line; zero or a negative count means no allocation at all.
		while (counter++ < allocs){

			try{
				// A failed allocation is retried once; a second failure propagates and ends the
				// run before any upload happens.
				soc = conn.allocate(depot, 0, 300, blockSize, attr);
			} catch (IBPException e){
				Log.error("Caught exception on first try: "+ e.getMessage());
				try{
					soc = conn.allocate(depot, 0, 300, blockSize, attr);
				} catch (IBPException e2){
					Log.error("Caught exception on second try: "+ e2.getMessage());
					throw e2;
				}
			}


			if (upload){

				q.add(soc);
			
			}

			Log.info("+++++"+System.currentTimeMillis()+" "+counter+"+++++");
			Log.info(soc.toString());
		}

		if (upload){
			System.out.print("Uploading");
			uploadData(data, q, conn);	
			Log.info("Done");
		}

		Log.info("Done");

	}


	private void uploadData(byte[] data, Queue<SetOfCapabilities> q, IbpConnector conn) throws IBPException{
		boolean done = false;
		Capability cap;
		IbpProtocol.IbpTimer t = new IbpProtocol.IbpTimer(20, 20);

		while (!done){
			try{
				// The loop ends when remove() throws NoSuchElementException on the empty queue; an
				// exception from store leaves the loop by propagating instead.
				cap = q.remove().getWriteCapability();

				conn.store(cap, t, data, data.length);

				System.out.print(".");

			} catch (NoSuchElementException e){
				done = true;
			}
		}
	}



	private byte[] getDataArray() throws IOException{

		byte[] out = new byte[blockSize];
		FileInputStream fis = new FileInputStream(new File(dataFileName));
		int read = 0;
		// Reads until the buffer is full or the file ends; a file shorter than the block leaves
		// the rest zero-filled, and the whole block is still uploaded.
		while (read < out.length){
			int n = fis.read(out, read, out.length - read);
			if (n == -1){
				break;
			}
			read += n;
		}
		fis.close();

		return out;
	}


	/**
	 * args0: depot info
	 * args1: number of allocations/cycle
	 * args2: will we upload
	 * args3: block size
	 * args4: file to upload
	 * args5: duration
	 */
	public static void main(String[] args){

		if (args.length != 6){
			Display.info("You need 6 arguments. Depot:port, number of allocations, {y|n} to indicate wether you want to actually upload the data , "
						+"block size in kilobytes, the path to the file that will provide data for the upload, and the allocation's duration in hours (or -1 for infinite duration) ");
			return;
		}
		InetSocketAddress depotAddr = new InetSocketAddress( 
							args[0].split(":")[0], Integer.parseInt(args[0].split(":")[1]));
		int allocsPerCycle = Integer.parseInt(args[1]);
		boolean isUpload = false;
		// Only the exact string y enables upload; anything else, including Y, means allocate only.
		if (args[2].equals("y")){
			isUpload = true;
		}
		int bs = Integer.parseInt(args[3]);
		String file = args[4];
		int duration = Integer.parseInt(args[5]);

		AllocationTester at = new AllocationTester(allocsPerCycle, depotAddr, isUpload, bs, file, duration);

		try{
			at.perform();
		} catch (Exception e){
			e.printStackTrace();
		}

	}

}
