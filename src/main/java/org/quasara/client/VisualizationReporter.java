/*
 * Callback interface that transfer code calls to report the progress of uploads and downloads for
 * visualization. A reporter is pointed at a collector host and port and is given the IBP block
 * layout. It then receives per-file events (prepared for upload or download, allocating, exnode
 * sent, completed with metadata and data times) and per-allocation events. Each allocation event
 * is identified by capability and offset and comes in about-to, successful and error variants.
 */
package org.quasara.client;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.util.List;

import org.quasara.transport.IbpBlock;
import org.quasara.transport.UploadFileInfo;

public interface VisualizationReporter {

	public void setupFileStructure(List<IbpBlock> ibpBlocks);
	

	abstract public void setCollector(String hostname, int port);
	
	abstract public void report_file_for_upload(String filename, UploadFileInfo info);
	abstract public void report_file_for_download(String filename, Exnode exnode);
	abstract public void report_allocating(String filename);
	abstract public void sending_exnode_to_lserver(String filename);
	abstract public void completed_file(String filename, long metadataTime, long dataTime);
	/**
	 * A successful download reports the bytes actually read as an int, while the other allocation
	 * events carry the allocation size as a long.
	 */
	abstract public void report_allocation_download_successful(Capability readCap, long allocation_offset, int bytes_read);
	abstract public void report_allocation_download_error(Capability readCap, long allocation_offset, long allocation_size);
	abstract public void report_allocation_about_to_download(Capability readCap, long allocation_offset, long allocation_size);
	abstract public void report_allocation_upload_successful(Capability writeCap, long allocation_offset, long allocation_size);
	abstract public void report_allocation_upload_error(Capability writeCap, long allocation_offset, long allocation_size);
	abstract public void report_allocation_about_to_upload(Capability writeCap, long allocation_offset, long allocation_size);
	
	abstract public void die();
}
