package org.quasara.transport;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.transfer.SyncFile;

import org.quasara.client.Options;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.util.Log;

/**
 * Uploads one slice over a persistent connection, then reports back to the controller.
 */
public class UploaderTask implements Runnable {

	private static final int TIMEOUT_WRITE = 32000;

	private final Options opts;
	private final CopyController callBack;
	private final SyncFile source;
	private final IbpBlock slice;
	private final String name;

	public UploaderTask(Options options, SyncFile file, IbpBlock block, CopyController controller, String name) {
		opts = options;
		callBack = controller;
		source = file;
		slice = block;
		this.name = name;

	}

	public void run() {
		boolean failed = true;
		try {
			Log.debug("Starting UploaderTask");

			IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(TIMEOUT_WRITE, TIMEOUT_WRITE);
			IbpConnector conn = new Connection(true);
			Log.trace("starting upload of offset " + slice.getOffset() + " for file " + name);
			// A source file that could not be opened fails the slice like a short write.
			if (source == null) {
				throw new IBPException("-1");
			}

			// The size is cast to int because store takes an int length.
			int uploadedBytes = conn.store(slice.getCapability(), timer, source, (int) slice.getSize(), slice.getOffset());
			Log.trace("finished upload of offset " + slice.getOffset() + " for file " + name);
			// A short write becomes an IBPException, which is printed; the callback below then
			// reports the slice as failed.
			if (uploadedBytes != (int) slice.getSize()) {
				throw new IBPException("-1");
			}
			failed = false;

		} catch (IBPException e) {
			e.printStackTrace();
		}

		// Placed outside the try, so it also runs after an IBPException.
		callBack.doneUploadingAllocation(slice, name, source, failed);
		Log.debug("UploaderTask completed");

	}
}
