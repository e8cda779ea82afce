/*
 * Tracks transfers for a visualization collector. Starting an upload or download registers a
 * FileTransferStatus with a shared FileTracker, and each allocation event records an Interval with
 * a status for the capability's host. A single scheduled thread sends the tracker's current
 * transfers to each collector every 3 seconds, the first 1 second after that collector is added.
 * Text reports go to a method with an empty body, so only the collectors see the data. die stops
 * the scheduler.
 */
package org.quasara.client;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.quasara.transport.IbpBlock;
import org.quasara.transport.UploadFileInfo;

public class LstoreVisualizationReporter implements VisualizationReporter {
	/**
	 * Run by the scheduler; each run sends a fresh snapshot of the shared tracker over this
	 * reporter's own connector.
	 */
	private class WebReporter implements Runnable {
		private final VisualizationConnector conn;
		private final FileTracker fileTracker;
		
		public WebReporter(InetSocketAddress addr,FileTracker fileTracker) {
			this.conn = new VisualizationConnector(addr);
			this.fileTracker = fileTracker;
		}
		
		public void run( ) {
			conn.report(fileTracker.getCurrentTransfers( ));
		}
	}
	
	private final Object lock = new Object();
	private final FileTracker fileTracker = new FileTracker( );

	/**
	 * One thread serves every collector, so their reports run one after another.
	 */
	private final ScheduledExecutorService reportingThreadPool = Executors.newScheduledThreadPool(1);
	
	public LstoreVisualizationReporter(String host,int port) {
		setCollector(host,port);
	}

	/**
	 * Each call adds another periodic reporter, and earlier collectors keep receiving reports.
	 */
	public void setCollector(String hostname,int port) {
		this.addWebReporter(new InetSocketAddress(hostname,port));
	}
	
	private void addWebReporter(InetSocketAddress address) {
		this.reportingThreadPool.scheduleAtFixedRate(new WebReporter(address,fileTracker), 1, 3, TimeUnit.SECONDS);
	}

	// textual reporting is currently disabled
	private static void report(String s) {
	}
		
	@Override
	public void report_file_for_upload(String filename, UploadFileInfo ufi) {
		report("Uploading " + filename);
		fileTracker.addFile(new FileTransferStatus(filename,FileTransferStatus.TransferType.UPLOAD,ufi.getAllocations()));
	}

	@Override
	public	void report_file_for_download(String filename, Exnode exnode) {
		report("Downloading "+ filename);
		fileTracker.addFile(new FileTransferStatus(filename,FileTransferStatus.TransferType.DOWNLOAD,exnode.mappings()));
	}

	@Override
	public void completed_file(String filename,long metadataTime,long dataTime) {
		report(fileTracker.getReport( ));
		report("completed file " + filename);
	}
	
	/**
	 * Resolves the capability's host name; on failure prints the trace and returns null, which is
	 * then passed to the tracker as the status.
	 */
	private IntervalStatus getStatusForCap(Capability cap,IntervalStatus.Status status) {
		try {
			return new IntervalStatus(InetAddress.getByName(cap.getHost( )),status);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public void report_allocation_download_successful(Capability cap,long offset,int size) {
		report(fileTracker.getReport( ));
		report("report_allocation_download_successful  "+offset+" "+size);
		IntervalStatus status = getStatusForCap(cap,IntervalStatus.Status.COMPLETED_DIRECTLY);
		// The interval ends at offset + size; e.g. offset 4096 and size 1024 give 4096 to 5120.
		fileTracker.reportCapability(cap, new Interval(offset,offset+size),status);
	}

	@Override
	public void report_allocation_download_error(Capability cap,long offset,long size) {
		report("report_allocation_download_error "+offset+" "+size);
		reportTransferError(cap,offset,size); 
	}

	@Override 
	public void report_allocation_about_to_download(Capability cap,long offset,long size) {
		report("report_allocation_about_to_download "+offset+" "+size);
		reportWaitingCap(cap, offset, size);
	}
	
	/**
	 * Shared by uploads and downloads: both mark an interval as waiting before the transfer.
	 */
	private void reportWaitingCap(Capability cap,long offset,long size) {
		IntervalStatus  status = getStatusForCap(cap,IntervalStatus.Status.WAITING_FOR_TRANSFER);
		fileTracker.reportCapability(cap, new Interval(offset, offset+size),status);
	}

	@Override
	public void report_allocation_upload_successful(Capability cap,long offset, long size) {
		report("report_allocation_upload_successful  "+offset+" "+ size);
		reportTransferSuccess(cap,offset,size);
	}

	private void reportTransferSuccess(Capability cap,long offset,long size) {
		IntervalStatus status = getStatusForCap(cap,IntervalStatus.Status.COMPLETED_DIRECTLY);
		fileTracker.reportCapability(cap, new Interval(offset, offset+size),status);		
	}
	
	@Override
	public void report_allocation_upload_error(Capability cap,long offset, long size) {
		report("report_allocation_upload_error "+offset+" "+size);
		reportTransferError(cap,offset,size);
	}

	/**
	 * Shared by upload and download failures, so both show as the same ERROR status.
	 */
	private void reportTransferError(Capability cap,long offset,long size) {
		IntervalStatus status = getStatusForCap(cap,IntervalStatus.Status.ERROR);
		fileTracker.reportCapability(cap, new Interval(offset, offset+size),status);		
	}
	
	@Override
	public void report_allocation_about_to_upload(Capability cap,long offset, long size) {
		report("report_allocation_about_to_upload "+offset+" "+size);
		reportWaitingCap(cap,offset,size);
	}

	/**
	 * Ignores the block list.
	 */
	@Override
	public void setupFileStructure(List<IbpBlock> blocks) {	
	}
	
	@Override
	public void die() {
		// Periodic runs stop after shutdown, and the pool's thread ends so it no longer keeps the
		// JVM alive.
		this.reportingThreadPool.shutdown( );
	
	}

	@Override
	public void report_allocating(String filename) {
	}

	@Override
	public void sending_exnode_to_lserver(String filename) {
	}
	
}
