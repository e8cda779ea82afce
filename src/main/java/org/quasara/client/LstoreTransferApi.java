package org.quasara.client;

import edu.utk.cs.loci.exnode.Exnode;

import java.io.IOException;

import org.quasara.transport.DepotSelectionStrategy;

/**
 * Transfer operations for the client. Uploads and downloads move data between a local file and
 * depots, with metadata exchanged through the lserver at the given hostname and port. remoteCopy
 * asks that server to copy between two server paths.
 */
public interface LstoreTransferApi {
	/**
	 * Uploads a file.
	 * 
	 * @param lserver_hostname
	 * @param lserver_port
	 * @param username
	 * @param filename
	 * @param destination_path
	 * @param destination_file
	 * @param duration_secs
	 * @param loginid
	 * @throws Exception
	 */
	public abstract void upload_file(String lserver_hostname,
			int lserver_port, String username, String filename,
			String destination_path, String destination_file,
			int duration_secs, String loginid) throws Exception;

	/**
	 * @param lserver_hostname
	 * @param lserver_port
	 * @param username
	 * @param filename
	 * @param destination_path
	 * @param destination_filename
	 * @param duration_secs
	 * @param loginid
	 * @param redundancyLevelInt
	 * @param redundancyDepots
	 * @param lunId
	 * @param isLocalNull
	 * @throws Exception
	 */
	public abstract void alternate_upload_file(String lserver_hostname,
			int lserver_port, String username, String filename,
			String destination_path, String destination_filename, 
			int duration_secs, String loginid, int redundancyLevelInt,
			int redundancyDepots, String lunId, boolean isLocalNull) throws Exception;

	/**
	 * Downloads a file.
	 * 
	 * @param lserver_hostname
	 * @param lserver_port
	 * @param lserver_username
	 * @param lserver_path
	 * @param lserver_filename
	 * @param destination_filename
	 * @param loginid
	 * @param strategy
	 * @param isLocalNull
	 * @throws Exception
	 */
	public abstract void download_file(String lserver_hostname,
			int lserver_port, String lserver_username, String lserver_path,
			String lserver_filename, String destination_filename,
			String  loginid, DepotSelectionStrategy strategy, boolean isLocalNull) throws Exception;

	/**
	 * @param lserver_hostname
	 * @param lserver_port
	 * @param source_path
	 * @param source_file
	 * @param destination_path
	 * @param destination_file
	 * @param duration_secs
	 * @param loginid
	 * @param redundancyLevel
	 * @param nDepots
	 * @param blockSize
	 * @param destLunId
	 * @param srcLunId
	 * @throws Exception
	 */
	public abstract void remoteCopy(String lserver_hostname, int lserver_port,
			String source_path, String source_file, String destination_path,
			String destination_file, int duration_secs, String loginid,
			int redundancyLevel, int nDepots, int blockSize, String destLunId, String srcLunId)
	throws Exception;
	
	/**
	 * Download for a caller that already holds the exnode, for example from getExnodeFromServer.
	 * In LstoreIbpTransfer, the hostname, port and path are used only when missing slices must be
	 * rebuilt, not to fetch metadata.
	 */
	void download(String destination, Exnode exnode, 
			String lserver_hostname, int lserver_port, String lserver_path,String lserver_filename,
			String  loginid, DepotSelectionStrategy strategy, boolean isLocalNull)
 	throws IOException, Exception;

}
