/*
 * Implements every reporting callback with an empty body, so transfer code can report events
 * unconditionally when no collector is wanted. Nothing is tracked, scheduled or sent.
 */
package org.quasara.client;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.util.List;

import org.quasara.transport.IbpBlock;
import org.quasara.transport.UploadFileInfo;

public class NullVisualizationReporter implements VisualizationReporter {

	@Override
	public void completed_file(String filename,long metadataTime, long dataTime) {
	
	}

	/**
	 * Nothing to stop, since no thread is created.
	 */
	@Override
	public void die() {
		
	}

	@Override
	public void report_allocation_about_to_download(Capability cap, long offset, long size) {
		
	}

	@Override
	public void report_allocation_about_to_upload(Capability cap,long offset, long size) {
		
	}

	@Override
	public void report_allocation_download_error(Capability cap,long offset, long size) {
		
	}

	@Override
	public void report_allocation_download_successful(Capability cap,long offset, int size) {
		
	}

	@Override
	public void report_allocation_upload_error(Capability cap,long offset, long size) {
		
	}

	@Override
	public void report_allocation_upload_successful(Capability cap,long offset, long size) {
		
	}

	@Override
	public void report_file_for_download(String filename, Exnode exnode) {
		
	}

	@Override
	public void report_file_for_upload(String filename, UploadFileInfo ufi) {
		
	}

	/**
	 * Ignores the address, so no reports are ever sent.
	 */
	@Override
	public void setCollector(String hostname, int port) {
	}

	@Override
	public void setupFileStructure(List<IbpBlock> blocks) {		
	}
	
	@Override
	public void report_allocating(String filename) {		
	}

	@Override
	public void sending_exnode_to_lserver(String filename) {
	}
	
}
