/*
 * Asks the lserver named by the destination for write allocations covering one file of the given
 * size, then reports them to the CopyController. run logs in, requests write capabilities using
 * the duration, transfer size and redundancy settings from Options, and passes the result to
 * doneAllocating. The result is null when the login is refused or an IOException occurs.
 */
package org.quasara.transport;

import java.io.IOException;

import org.quasara.client.FileSpecifier;
import org.quasara.client.FileSpecifierFactory;
import org.quasara.client.FileSpecifierUtil;
import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.client.Options;
import org.quasara.util.Log;
import org.quasara.util.concurrent.Task;

public class AllocateTask implements Task,Runnable {
	private final String dest;
	private final Options opts;
	private final CopyController callBack;
	private final long size;
	private final String src;
	
	public AllocateTask(Options options,String src,String dest,long size,CopyController caller) {
		this.dest=dest;
		this.opts=options;
		callBack=caller;
		this.size=size;
		this.src=src;
	}
	
	public void run() {
		Log.debug("Starting AllocationTask");
		UploadFileInfo ufi=getFileAllocations();
		// This is called even when ufi is null; doneAllocating then treats the file as refused and
		// sends it to the lserver as failed.
		callBack.doneAllocating(ufi, src, dest, size);
	}
	
	private UploadFileInfo getFileAllocations() {
		UploadFileInfo ufi=null;
		try {
			FileSpecifier lf=FileSpecifierFactory.getFileSpecifier(dest, opts.getLoginId());
			String path=lf.getPath();
			String fileName=lf.getFilename();
			LstoreApi api=new LstoreApiImplementation(FileSpecifierUtil.getRemoteAddress(lf));
			// The client address is the loopback literal, and the other arguments are null. A
			// false return skips the request and leaves ufi null.
			if(api.initialLogin(null, opts.getLoginId(), opts.getPassword(), "127.0.0.1", null, null)) {
				ufi= api.getWriteCapabilities(opts.getLoginId(), size, opts.getTransferSize(),opts.getDuration(), opts.getRedundancyLevel(), opts.getRedundancyDepots(), path, fileName,opts.getDstLun());
				Log.debug("AllocationTask completed");
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ufi;
	}

	@Override
	public Iterable<Task> call() {
		getFileAllocations();
		return null;
	}

}
