/*
 * Turns transfer events into commands sent through one LorsViewConnector. report_file_for_download
 * or report_file_for_upload gives each allocation's capability string a sequential id and records
 * the total size. Per-allocation events look up that id to draw mappings and arrows, and
 * completed_file shows transfer rates and resets the ids. Each method that sends commands holds
 * one lock, so the commands of one event go out together. die, setCollector and setupFileStructure
 * do nothing.
 */
package org.quasara.client;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.CannotProceedException;

import org.quasara.ibp.AllocationDetails;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.transport.IbpBlock;
import org.quasara.transport.UploadFileInfo;

public class LorsViewVisualizationReporter implements
		VisualizationReporter {

	private final Object lock = new Object();
	private String hostname;
	private int port;
	/**
	 * Keys are Capability.toString values, and values are indices in allocation order. Methods
	 * that unbox ids.get throw NullPointerException for a capability not registered since the last
	 * reset.
	 */
	private Map<String, Integer> ids = new HashMap<String, Integer>();

	private long fileSize;
	private LorsViewConnector lvc;
	
	public LorsViewVisualizationReporter(String host, int port) throws CannotProceedException {
		hostname = host;
		this.port = port;
		try {
			lvc = new LorsViewConnector(hostname, this.port);
		} catch (UnknownHostException e) {
			throw new CannotProceedException("Could not connect to " + hostname);
		} catch (IOException e) {
			throw new CannotProceedException("Could not connect to " + hostname);
		}
	}

	public void completed_file(String filename, long metadataTime, long dataTime) {
		synchronized (this.lock) {
			String message = "Done";
			// Treats dataTime as milliseconds: 10,000,000 bytes in 2000 ms give 10e6/2000/1000 = 5
			// MB/s. Float division by a zero time gives Infinity rather than an exception.
			float dRate = (float) fileSize / (float)dataTime / 1000;
			float tRate = (float) fileSize / (float)(metadataTime + dataTime) / 1000;

			lvc.message(1, message);
			// metadataTime/1000 is integer division, so 1999 ms shows as 1s.
			String summary = "Data rate: " + dRate + " MB/s  Metadata op time: " + metadataTime/1000 + "s  Total rate: " + tRate +" MB/s";
			lvc.title(summary);
			lvc.message(2, "");

			// Ids start afresh for the next file; fileSize stays until the next report_file_for_*
			// call replaces it.
			ids = new HashMap<String, Integer>();
		}
	
	}
	

	public void die() {
	}
	
	public void report_allocation_about_to_download(Capability cap,
			long offset, long size) {
		synchronized (this.lock) {
			String hostname = cap.getHost();
			int port = cap.getPort();
			int id = ids.get(cap.toString());
			lvc.drawMapping(id, offset, size, hostname, port, "");
			lvc.message(2, "Storing...");
			lvc.drawDLBuffer(offset, size);
			lvc.drawArrow2(offset, size, hostname, port);
		}
	}

	public void report_allocation_about_to_upload(Capability cap, long offset,
			long size) {
		synchronized (this.lock) {
			String hostname = cap.getHost();
			int port = cap.getPort();
			int id = ids.get(cap.toString());
			// Passing port 0 makes the connector send the "local" source without a port.
			lvc.drawMappingBegin("local", 0, id, offset, size, hostname, port);
			lvc.message(2, "Storing...");
			lvc.drawArrow1(id, offset, size, hostname, port);
		}
	}

	public void report_allocation_download_error(
			Capability cap, long offset, long size) {
		synchronized (this.lock) {
			lvc.message(2, "Download failed");
		}
	}

	public void report_allocation_download_successful(
			Capability cap, long offset, int size) {
		synchronized (this.lock) {
			String hostname = cap.getHost();
			int port = cap.getPort();
			lvc.deleteArrow2(offset, size, hostname, port);
			lvc.drawDLSlice(offset, size, hostname, port);
			lvc.drawOutput(offset, size);
		}
	}

	public void report_allocation_upload_error(Capability cap,
			long offset, long size) {
		synchronized (this.lock) {
			lvc.message(2, "Upload failed");
		}
	}

	public void report_allocation_upload_successful(Capability cap,
			long offset, long size) {
		synchronized (this.lock) {
			String hostname = cap.getHost();
			int port = cap.getPort();
			int id = ids.get(cap.toString());

			lvc.deleteArrow1(id, offset, size, hostname, port);
			lvc.drawMappingEnd(id, offset, size, hostname, port, "");
		}
	}

	public void report_file_for_download(String filename,
			Exnode exnode) {
		
		synchronized (this.lock) {
			// Strips a trailing ".partial": "data.bin.partial" becomes "data.bin". The pattern
			// needs at least one character before it, so a bare ".partial" is kept.
			if (filename.matches("(..*)\\.partial$")) {
				filename = filename.replaceAll("(..*)\\.partial$", "$1");
			}
			
			String name = "Filename: " + filename;
			// Clears the view before drawing the new file; the upload path sends no clear here,
			// but report_allocating does.
			lvc.clear();
			int counter = 0;
			long size = ExnodeUtil.getLength(exnode.mappings());
			for (Mapping map : exnode.mappings()) {
				// Downloads register read capabilities, while report_file_for_upload registers
				// write capabilities; the capability passed to later events must be of the
				// matching kind for its id to be found.
				ids.put(map.getAllocation().getReadCapability().toString(), counter++);
			}
			
			this.fileSize = size;
			lvc.size(size);
			lvc.title(name);
			lvc.message(1, "Download");
		}
	}

	public void report_file_for_upload(String filename, UploadFileInfo ufi) {
		synchronized (this.lock) {
			String name = "Filename: " + filename;
			
			long size = 0;
			int counter = 0;
			List<AllocationDetails> allocs = ufi.getAllocations();
			for (AllocationDetails alloc : allocs) {
				// Total size is the sum of the allocation sizes, as FileTransferStatus computes it
				// for the same allocations.
				size += alloc.getSize();
				ids.put(alloc.getAllocation().getWriteCapability().toString(), counter++);
			}
			
			this.fileSize = size;
			lvc.size(size);
			lvc.title(name);
			lvc.message(1, "Upload");
		}
	}

	public void report_allocating(String filename) {
		synchronized (this.lock) {
			String message = "Allocating space for " + filename;
			lvc.clear();
			lvc.message(2, message);
		}
	}

	public void sending_exnode_to_lserver(String filename) {
		synchronized (this.lock)
		{
			String message = "Uploading Exnode to Lserver for " + filename;
			lvc.title(message);
		}
	}

	public void setCollector(String hostname, int port) {
		// stub
		
	}

	public void setupFileStructure(List<IbpBlock> blocks) {
		// stub
		
	}

}
