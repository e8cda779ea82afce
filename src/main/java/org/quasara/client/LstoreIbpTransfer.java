/*
 * Moves files between local disk and IBP depots, with an lserver holding the metadata.
 * alternate_upload_file asks the server for write capabilities, pushes the slices through a
 * TransportAgent and sends the completed slice list back to the server. upload_file instead builds
 * the exnode locally with Writer and stores its XML with putExnode. download_file fetches and
 * parses the exnode, downloads all mappings into a ".partial" file, rebuilds failed slices when
 * possible, then renames or deletes that file. Each operation opens its own
 * LstoreApiImplementation, shares the settings fixed by the constructor, and reports timings to
 * the visualization reporter.
 */
package org.quasara.client;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.DepotList;
import edu.utk.cs.loci.transfer.NullSyncFile;
import edu.utk.cs.loci.transfer.PhysicalSyncFile;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;

import javax.naming.CannotProceedException;

import org.quasara.erasure.Rebuilder;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Writer;
import org.quasara.loci.XmlToExnode;
import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.DepotSelectionStrategy;
import org.quasara.transport.TransportAgent;
import org.quasara.transport.UploadFileInfo;
import org.quasara.util.Display;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;

public class LstoreIbpTransfer implements LstoreTransferApi {
	private int numberOfThreads;
	private int transferSize; // size of allocation to use for file writing
	private int copies; /*
						 * should we just use redundancy_level for this? or is
						 * it a new concept (like "redundancy_copies")
						 */
	private String functionName = null;
	private boolean showExnode;
	private boolean usePersistentIBPConnections;
	private int cacheBlockSize;
	/**
	 * Appended to the final name by createTemporaryFile, deleteTemporaryFile and
	 * confirmTemporaryFile, so all three derive the same partial-file path from the destination
	 * alone.
	 */
	private final String TEMP_SUFFIX = ".partial";

	/**
	 * Passes a cache block size of 1024 * 1024 = 1,048,576 bytes.
	 */
	public LstoreIbpTransfer(int numberOfThreads, int transferSize, int copies,
			String functionName, boolean showExnode, boolean persistentIBPConn) {
		this(numberOfThreads, transferSize, copies, functionName, showExnode,
				persistentIBPConn, 1024 * 1024);
	}

	/**
	 * Uses non-persistent IBP connections and the same 1,048,576-byte cache block size.
	 */
	public LstoreIbpTransfer(int numberOfThreads, int transferSize, int copies,
			String functionName, boolean showExnode) {
		this(numberOfThreads, transferSize, copies, functionName, showExnode,
				false, 1024 * 1024);
	}

	/**
	 * Stores the values without checks; numberOfThreads sizes every TransportAgent and Writer, and
	 * transferSize goes to the server allocation request or to Writer.
	 */
	public LstoreIbpTransfer(int numberOfThreads, int transferSize, int copies,
			String functionName, boolean showExnode, boolean persistentIBPConn,
			int cBSize) {
		this.numberOfThreads = numberOfThreads;
		this.transferSize = transferSize;
		this.copies = copies;
		this.functionName = functionName;
		this.showExnode = showExnode;
		this.usePersistentIBPConnections = persistentIBPConn;
		this.cacheBlockSize = cBSize;
	}

	/**
	 * Read by each TransportAgent and Writer created here, so all transfers of one instance use
	 * the same thread count.
	 */
	int getNumberOfThreads() {
		return this.numberOfThreads;
	}

	/**
	 * Gets the depot list from the server and hands it to upload, which writes the slices and
	 * stores the exnode itself instead of asking the server for capabilities.
	 */
	@Deprecated
	public void upload_file(String lserver_hostname, int lserver_port,
			String username, String inputFile, String destination_path,
			String destination_file, int duration_secs, String loginid)
			throws Exception {

		// FIXME: just shove the connection stuff in the Conn
		// object; it can wrap whatever prepare_for_connection
		// normally does

		LstoreApi conn = new LstoreApiImplementation(lserver_hostname,
				lserver_port);

		Depot[] depots = conn.getDepotList("");

		upload(depots, inputFile, lserver_hostname, lserver_port, username,
				duration_secs, destination_path, destination_file, loginid);
	}

	public void alternate_upload_file(String lserver_hostname,
			int lserver_port, String username, String inputFile,
			String destination_path, String destination_file,
			int duration_secs, String loginid, int redundancyLevel,
			int redundancyDepots, String lunId, boolean isLocalNull)
			throws Exception {

		// FIXME: just shove the connection stuff in the Conn
		// object; it can wrap whatever prepare_for_connection
		// normally does

		long beginning = getTime();
		LstoreApi conn = new LstoreApiImplementation(lserver_hostname,
				lserver_port);
		// Read before the allocation request because the server sizes the capabilities from it;
		// File.length() returns 0 for a file that does not exist.
		long fileLength = new File(inputFile).length();

		VisualizationReporterFactory.getVisualizationReporter().report_allocating(destination_file);
		UploadFileInfo ufi = conn
				.getWriteCapabilities(loginid, fileLength, transferSize,
						duration_secs, redundancyLevel, redundancyDepots,
						destination_path, destination_file, lunId);
		long exnodeAllocationCompleted = getTime();

		if (ufi == null) {
			throw new Exception("Could not get upload information from server");
		}
				
		VisualizationReporterFactory.getVisualizationReporter()
				.report_file_for_upload(inputFile, ufi);
				
		// A null slice list skips sendCompletedUpload, so uploadCompleted stays false and the
		// exception below is thrown.
		CompletedSliceList csl = alternate_upload(ufi, inputFile, isLocalNull);
		boolean uploadCompleted = false;
		long dataUploadCompleted = getTime();
		
		if (csl != null) {
			// Failed slices only log a warning; the list is still sent, and the server's reply
			// decides whether the transaction completes.
			if (csl.hasFailedUploads()) {
				Log.warn("Upload for " + destination_file + " failed");
			}
			VisualizationReporterFactory.getVisualizationReporter().sending_exnode_to_lserver(destination_file);
			uploadCompleted = conn.sendCompletedUpload(destination_file,
					destination_path, duration_secs, redundancyLevel, csl,
					loginid, lunId);

		}
		if (uploadCompleted == false) {
			throw new Exception(
					"Server could not finish transaction. Operation failed");
		}
		long exnodeUploadCompleted = getTime();
		
		// Metadata time is the allocation plus the final submission; e.g. start 0, allocated 200,
		// data done 5200, sent 5300 gives 300 ms metadata and 5000 ms data.
		long metadataTime = ( exnodeAllocationCompleted - beginning ) + ( exnodeUploadCompleted - dataUploadCompleted );
		long dataTime = dataUploadCompleted - exnodeAllocationCompleted;
		
		VisualizationReporterFactory.getVisualizationReporter().completed_file(inputFile, metadataTime, dataTime);
	}

	/**
	 * Opens the input read-only, or as a NullSyncFile of the file's length when isLocalNull, and
	 * returns the slices a fresh TransportAgent completed.
	 */
	private CompletedSliceList alternate_upload(UploadFileInfo ufi,
			String inputFile, boolean isLocalNull) throws Exception {

		SyncFile f = getSyncFile(inputFile, "r", new File(inputFile).length(), isLocalNull);
		TransportAgent agent = new TransportAgent(getNumberOfThreads(), usePersistentIBPConnections);
		return agent.uploadFile(ufi, f);
	}

	/**
	 * Splits elapsed time where the exnode arrives: everything after it, including rebuild and
	 * rename, counts as data time.
	 */
	public void download_file(String lserver_hostname, int lserver_port,
			String lserver_username, String lserver_path,
			String lserver_filename, String destination_filename,
			String loginid, DepotSelectionStrategy strategy, boolean localNull)
			throws Exception {
		long beginning = getTime();
		Exnode exnode = getExnodeFromServer(lserver_hostname, lserver_port,
				lserver_path, lserver_filename, loginid);
		long exnodeDownloadCompleted = getTime();
		
		download(destination_filename, exnode, lserver_hostname, lserver_port,
				lserver_path, lserver_filename, loginid, strategy, localNull);

		long dataDownloadCompleted = getTime();
		
		long metadataTime = exnodeDownloadCompleted - beginning;
		long dataTime = dataDownloadCompleted - exnodeDownloadCompleted;
		
		VisualizationReporterFactory.getVisualizationReporter().completed_file(destination_filename,metadataTime,dataTime);
	}

	/**
	 * A null XML reply becomes a CannotProceedException; otherwise the XML is echoed when
	 * showExnode is set and then parsed.
	 */
	public Exnode getExnodeFromServer(String lserver_hostname,
			int lserver_port, String lserver_path, String lserver_filename,
			String loginid) throws CannotProceedException,
			DeserializeException {
		LstoreApi conn = new LstoreApiImplementation(lserver_hostname,
				lserver_port);
		String xml = conn
				.getExnode(lserver_path, lserver_filename, loginid);

		if (xml == null) {
			throw new CannotProceedException(
					"Remote source file doesn't exist or not permitted to download");
		}
		if (showExnode) {
			Display.infoline(xml);
		}
		Exnode exnode = XmlToExnode.toExnode(xml);
		return exnode;
	}

	/**
	 * Writes to destination + ".partial" and renames it to destination only after every slice was
	 * downloaded or rebuilt. On a failed transfer the partial file is deleted and destination is
	 * never created; a failed rename keeps the partial file and throws.
	 */
	public void download(String destination, Exnode exnode,
			String lserver_hostname, int lserver_port, String lserver_path,
			String lserver_filename, String loginid,
			DepotSelectionStrategy strategy, boolean localNull)
			throws IOException, Exception {
		// The destination length below comes from ExnodeUtil.getLength over these same mappings.
		Iterator<DataMapping> mappings = ExnodeUtil.getAllData(exnode
				.mappings());
		TransportAgent ta = new TransportAgent(getNumberOfThreads(), usePersistentIBPConnections);
		
		// createNewFile fails when the file exists, so a leftover .partial file makes the download
		// throw before any data moves.
		String tempDestination = createTemporaryFile(destination);
		SyncFile dest = getSyncFile(tempDestination, "rw", ExnodeUtil.getLength(exnode.mappings()), localNull);
		VisualizationReporterFactory.getVisualizationReporter().report_file_for_download(tempDestination, exnode);
		// Null means the transfer could not start, an empty list means every slice arrived, and
		// otherwise the list holds the offsets to rebuild.
		List<Long> failedOffsets = ta.downloadFile(mappings, dest, strategy);
		
		if (failedOffsets == null) {
			Log.fatal("Could not connect to server or create destination file");
			dest.close();
			// Given destination rather than tempDestination because deleteTemporaryFile appends
			// the suffix itself.
			deleteTemporaryFile(destination);
			throw new Exception("could not perform download");
		}
		
		if ( failedOffsets.size() != 0 ) {
			// A null hostname leaves the address null for the Rebuilder.
			InetSocketAddress lserverAddr = null;
			if (lserver_hostname != null) {
			 	lserverAddr = new InetSocketAddress(lserver_hostname,lserver_port);
			}
			
			// The rebuilder opens its own handle on the partial file while dest is still open.
			// dest is closed only after recovery returns or throws.
			Rebuilder rebuilder = new Rebuilder(new PhysicalSyncFile(tempDestination,"rw"), exnode, lserverAddr, new LstoreFile(lserver_path,lserver_filename), loginid);
			
			boolean rebuilt;
			try {
				// On an exception dest is closed and the partial file removed before the exception
				// is rethrown.
				rebuilt = rebuilder.recoverFile(failedOffsets);
			} catch (Exception e) {
				dest.close();
				deleteTemporaryFile(destination);
				throw e;
			}
			// Closed before the rename or delete in both outcomes.
			dest.close();
			if (rebuilt) {
				confirmTemporaryFile(destination);
				
			} else {
				deleteTemporaryFile(destination);
				throw new IOException ("Some slices could not be downloaded and there was not enough parity information to rebuild the missing data. Download failed");
			}
		}	else {
			dest.close();
			confirmTemporaryFile(destination);
		}
	}

	/**
	 * nullLocal picks a NullSyncFile of the given length instead of a real file; mode is used only
	 * for the physical file.
	 */
	private SyncFile getSyncFile(String name, String mode, long length, boolean nullLocal) {
		SyncFile dest = null;
		if (nullLocal) {
			dest = new NullSyncFile(name,length);
		}
		else {
			dest = new PhysicalSyncFile(name, mode);
		}
		return dest;
	}

	/**
	 * Builds the exnode locally with Writer over the depots, serialises it and stores it with
	 * putExnode; the XML is echoed only after a successful store.
	 */
	private void upload(Depot[] depots, String inputFile, String host, int port,
			String username, int duration_secs, String destination_path,
			String destination_filename, String loginid) throws Exception {

		BasicExnode exnode = new BasicExnode();

		DepotList list = new DepotList();
		list.add(depots);
		// Randomizing is skipped for a single depot; with no depots the check below throws before
		// anything is written.
		if (depots.length > 1) {
			list.randomizeNext();
		}

		if (depots.length < 1) {
			throw new Exception("No depots in list.");
		}

		org.quasara.loci.Writer.write(exnode, inputFile, transferSize,
				getNumberOfThreads(), duration_secs, copies, list, functionName);

		LstoreApi conn = new LstoreApiImplementation(host, port);

		String xml = XmlToExnode.fromExnode(exnode);

		if (!conn.putExnode(destination_path, destination_filename, xml, loginid)) {
			throw new Exception("Could not store the exnode of " + destination_filename);
		}

		if (showExnode) {
			Display.infoline(xml);
		}
	}

	/**
	 * The copy runs on the server; this client only sends the request and turns a false reply into
	 * an exception.
	 */
	public void remoteCopy(String lserver_hostname, int lserver_port,
			String source_path, String source_file, String destination_path,
			String destination_file, int duration_secs, String loginid,
			int redundancyLevel, int nDepots, int blockSize, String destLunId, String srcLunId)
	throws Exception {
		LstoreApi conn = new LstoreApiImplementation(lserver_hostname,
				lserver_port);
		/*
		 * perform copy and get an ok result
		 */
		if (conn.remoteCopy(source_path, source_file, destination_path,
				destination_file, duration_secs, redundancyLevel, nDepots,
				blockSize, loginid, destLunId, srcLunId) == false) {
			throw new Exception("Copy operation failed");
		}
	}

	// throws IOException if file could not be created
	private String createTemporaryFile(String name) throws IOException {
		String newFileName =  name + TEMP_SUFFIX;
		File newFile = new File( newFileName );
		if ( ! newFile.createNewFile( ) ) {
			throw new IOException("Could not create temporary file " + newFileName );
		}
		return newFileName;
	}
	
	/**
	 * Takes the final name and deletes name + TEMP_SUFFIX; when download calls it on a failure
	 * path, an IOException from here is thrown instead of the original error.
	 */
	private void deleteTemporaryFile(String name) throws IOException {
		String fileToDelete = name + TEMP_SUFFIX;
		
		File ftd = new File( fileToDelete);
		if (! ftd.delete()  ) {
			throw new IOException("Could not delete temporary file " + fileToDelete);
		}
	}
	
	/**
	 * Renames name + TEMP_SUFFIX to name and throws if the partial file is missing or renameTo
	 * returns false, which leaves the partial file in place.
	 */
	private void confirmTemporaryFile(String name) throws IOException {
		String fileToConfirm = name + TEMP_SUFFIX;
		File ftc = new File( fileToConfirm );
		File confirmedFile = new File( name );
		if (ftc.exists()) {
			if (!ftc.renameTo(confirmedFile)) {
				throw new IOException("Could not rename temporary file " + fileToConfirm + " to " + name);
			}
		} else {
			throw new IOException("Could not find temporary file " + fileToConfirm);
		}
	}
		
	/**
	 * Wall-clock milliseconds; only differences between calls are used, as the metadata and data
	 * times.
	 */
	private long getTime() {
		return System.currentTimeMillis();
	}
}
