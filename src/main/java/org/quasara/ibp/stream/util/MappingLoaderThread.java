package org.quasara.ibp.stream.util;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.ibp.Allocation;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.Mapping;
import org.quasara.util.Log;

/**
 * Loads one replica entry into a buffer of its logical length, moving on to the next replica when
 * one fails.
 */
public class MappingLoaderThread implements Callable<ByteBuffer> {

	private ReplicaEntry replicas;
	private final int timeout;
	private final int retries;

	public MappingLoaderThread(ReplicaEntry entry, int timeout,
			int retries) {
		replicas = entry;
		this.timeout = timeout;
		this.retries = retries;
	}

	@Override
	public ByteBuffer call() throws Exception {
		// The length is narrowed to int and the whole buffer is allocated up front. An entry with
		// no replicas throws IOException here.
		int mappingLenght = (int) replicas.getLogicalLenght();
		int numBytesRead = -1;
		int errors;
		Mapping mapping = null;
		Allocation allocation = null;
		byte buffer[] = new byte[mappingLenght];

		Exception e = null;

		Connection conn = new Connection();
		IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(timeout, timeout);

		/*
		 * Tries each replica in turn, up to retries extra times each, until one
		 * loads; if none does, an IBPException is raised to the caller thread.
		 */
		Iterator<DataMapping> iterator = replicas.getReplicas().iterator();
		errors = 0;
		while (iterator.hasNext() && numBytesRead < 0) {
			mapping = iterator.next();
			allocation = mapping.getAllocation();
			errors = 0;
			// Each replica gets retries+1 attempts, because errors is reset per replica. For
			// example, 3 replicas with retries 2 allow 9 attempts.
			while (numBytesRead < 0 && errors <= retries) {
				try {
					numBytesRead = conn.load(allocation.getReadCapability(),
							timer, buffer, mappingLenght, 0L, 0);
				} catch (Exception exception) {
					e = exception;
					errors += 1;
				}
			}
		}

		if (numBytesRead < 0 && e != null) {
			// Only the last exception's message is passed on; its type and cause are dropped.
			throw new IBPException(e.getMessage());
		} else {
			Log.error("Load \t\t\t\t" + allocation.getDepot() + "\t\t"
					+ mapping.getExnodeOffset() + "\t\t" + numBytesRead);

		}

		// The buffer is left as filled, its position after the bytes read, so the reader flips it.
		ByteBuffer filled = ByteBuffer.wrap(buffer);
		filled.position(numBytesRead);
		return filled;

	}

}
