/*
 * Runs one LStore client command, chosen from parsed options, against an LStore server and its IBP
 * depots. performCommand handles logout without logging in; every other mode first goes through
 * execute_login and is then dispatched to one execute_ method, many of which add the destination
 * to the source list and send the same LstoreApi request once per entry, each connection built by
 * getLstoreApi. Copy, augment and trim instead queue FileTask objects on a ParallelCopyProcessor,
 * whose CopyThread consumers drain one shared blocking queue until each takes a NULL-operation
 * marker. Outcomes go into a shared CopySummary, and its failed operations are requeued on a fresh
 * processor up to the configured number of retries.
 */
package org.quasara.client;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.ibp.Depot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.naming.CannotProceedException;
import javax.naming.OperationNotSupportedException;

import org.quasara.client.FileOperation.OperationType;
import org.quasara.client.Options.Mode;
import org.quasara.exception.LogLevelNotSupported;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.ParityMapping;
import org.quasara.loci.XmlToExnode;
import org.quasara.transport.DepotSelectionStrategyFactory;
import org.quasara.util.CompositeClientSideLstoreFile;
import org.quasara.util.Display;
import org.quasara.util.HierarchyIterator;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Stat;
import org.quasara.util.StatParser;

/**
 * Keeps one Options object for its lifetime; every execute_ method reads it, and most of them also
 * add the destination to the list returned by opts.getSources() and then iterate that list.
 */
public class ImplementLstcp{

	private Options opts;

	/**
	 * Picks the API transport. With CORBA enabled it builds a connection from the name-service
	 * file and ignores spec. Otherwise it connects to the address FileSpecifierUtil derives from
	 * spec. Returns null when the CORBA constructor throws, after printing the trace, or when no
	 * remote address is found.
	 */
	private LstoreApi getLstoreApi(FileSpecifier spec){
		LstoreApi conn = null;
		if( opts.getUseCorba() ){
			try {
				conn = new LstoreCorbaApiImplementation(opts.getCorbaNSFile());
			} catch (Exception e) {
				e.printStackTrace(); 
				return null;
			}
		}
		else {
			InetSocketAddress addr = FileSpecifierUtil.getRemoteAddress(spec);
			if( addr != null ){
				conn = new LstoreApiImplementation(addr);
			}
		}
		return conn;
	}

	/**
	 * The log level is applied before opts is stored. An unsupported level only prints a stack
	 * trace, and construction still completes.
	 */
	public ImplementLstcp(Options opts){
		try{
			Log.setLogLevel(opts.getLogLevel()); 
		}
		catch(LogLevelNotSupported e){
			e.printStackTrace();
		}
		this.opts = opts;
	}

	/**
	 * Logout runs without a login attempt. Every other mode must pass execute_login first, and a
	 * failed login returns false without dispatching. Only mkdir passes its own result back; the
	 * other branches return true unless they throw. Mode.login needs no work beyond the login
	 * already done, and an unrecognised mode throws CannotProceedException.
	 */
	public boolean performCommand() throws CannotProceedException, Exception {
		if( opts.getCommand() == Mode.logout ){ 
			return execute_logout();
		}

		if( execute_login() == false ){
			Log.fatal("Could not Log into the system");
			return false;
		}

		if( opts.getCommand() == Mode.exnode_info ){
			execute_get_exnode_info();
		}else if( opts.getCommand() == Mode.copy ){
			execute_copy_operation();
		}else if( opts.getCommand() == Mode.rename ){
			execute_rename_operation();
		}else if( opts.getCommand() == Mode.list ){
			execute_list();
		}else if( opts.getCommand() == Mode.stat ){
			execute_stat();
		}else if( opts.getCommand() == Mode.mkdir ){
			return execute_mkdir();
		}else if( opts.getCommand() == Mode.rm ){
			execute_delete();
		}
		else if( opts.getCommand() == Mode.depotList ){   
			execute_depotList();
		}
		else if( opts.getCommand() == Mode.login ){
		}
		else if( opts.getCommand() == Mode.add_user ){
			execute_addUser();
		}
		else if( opts.getCommand() == Mode.remove_user ){
			execute_removeUser();
		}
		else if( opts.getCommand() == Mode.change_pwd ){
			execute_change_pwd();
		}
		else if( opts.getCommand() == Mode.chmod ){
			execute_chmod();
		}
		else if( opts.getCommand() == Mode.format ){
			execute_format();
		}
		else if( opts.getCommand() == Mode.add_file ){
			execute_add_poa_file();
		}
		else if( opts.getCommand() == Mode.remove_file ){
			execute_remove_poa_file();
		}
		else if( opts.getCommand() == Mode.add_permission ){
			execute_add_permission();
		}
		else if( opts.getCommand() == Mode.remove_permission ){
			execute_remove_permission();
		}
		else if( opts.getCommand() == Mode.add_protected_object_attribute ){
			execute_add_poa();
		}
		else if( opts.getCommand() == Mode.remove_protected_object_attribute ){
			execute_remove_poa();
		}
		else if( opts.getCommand() == Mode.add_user_attribute ){
			execute_add_user_attribute();
		}
		else if( opts.getCommand() == Mode.remove_user_attribute ){
			execute_remove_user_attribute();
		}
		else if( opts.getCommand() == Mode.add_user_attribute_list ){
			execute_add_user_attribute_list();
		}
		else if( opts.getCommand() == Mode.remove_user_attribute_list ){
			execute_remove_user_attribute_list();
		}
		else if( opts.getCommand() == Mode.download_from_exnode ){
			execute_download_from_exnode();
		}
	  else if( opts.getCommand() == Mode.upload_from_exnode ){
	  	execute_upload_from_exnode();
	  }
    else if( opts.getCommand() == Mode.augment ){
    	execute_data_command(OperationType.AUGMENT);
    }
    else if( opts.getCommand() == Mode.trim ){
      execute_data_command(OperationType.TRIM);
    }
		else{
			throw new CannotProceedException("Unknown Operation");
		}
		return true; 
	}
	
	/**
	 * Runs augment or trim on every listed remote path, with the destination included by adding it
	 * to the source list. After the first pass, failed operations are rerun on a new processor up
	 * to opts.getRetries() times, and each pass collects into a fresh CopySummary. Any failure
	 * left after the last pass raises an exception.
	 */
	private void execute_data_command(OperationType type ) 
	throws Exception {
		// The destination is treated as one more target, so augmenting a and b processes both a
		// and b.
		opts.getSources().add(opts.getDestination());
		int retries = opts.getRetries();
		CopySummary stats = new CopySummary();
		ParallelCopyProcessor copyManager = new ParallelCopyProcessor(opts.getParallelProcesses());
		// Consumers start before any task is queued, so files are processed while directories are
		// still being walked.
		copyManager.start();
		try {
			for( FileSpecifier spec: opts.getSources() ){
				if(!spec.isRemote()) {
					// Any local path fails the whole command; tasks already queued for earlier
					// specs still run before the processor stops.
					throw new CannotProceedException("Cannot augment a local file!!" );
				}

				// Without the recursive option a directory is only reported and skipped, and it
				// counts as neither a success nor a failure.
				if(spec.isDirectory()){
					if(opts.getRecursive()){
						doRecursiveDataOperation(copyManager, spec, type, stats);
					}
					else{
						Display.infoline(spec.toString() + 
						" is a directory. cannot augment/trim a directory unless the recursive option is set.");
					}
				}
				else{
					// Single files are name-checked first, so a file name ending in a separator
					// aborts the command.
					throwOnBadFileSpecification(spec);
					Log.trace("creating new data task: " + type + " " + spec  );
					copyManager.addTask( new DataTask(
						new FileOperation(spec, type), 
						stats));
				}
			}
		} finally {
			// stop() is in finally so the consumer threads are shut down even when a local spec or
			// a bad name throws. It blocks until the tasks ahead of its markers have run.
			copyManager.stop();
		}
		Display.infoline( stats.getSuccessCount() + " files successfully dealt with. " + 
		stats.getFailedCount() + " failed.");
		boolean hasFailedOps = ( stats.getFailedCount() > 0 );
		// Example: with retries 2 and 3 failures, the first retry reruns those 3; if 1 still
		// fails, the second retry reruns only that one, and a failure remaining after it makes the
		// command throw.
		while( retries > 0 && hasFailedOps ){
			CopySummary newStats = new CopySummary();
			copyManager = new ParallelCopyProcessor(opts.getParallelProcesses());
			copyManager.start();
			// Only the failed FileOperations of the previous pass are requeued; stats still refers
			// to that pass here.
			for( FileOperation op : stats.getFailedElements() ){
				copyManager.addTask(new DataTask(op, newStats));
			}
			copyManager.stop();
			Display.infoline( stats.getSuccessCount() + " files successfully dealt with. " + 
			newStats.getFailedCount() + " failed.");
			retries--;
			hasFailedOps = newStats.getFailedCount() > 0;
			// The next pass retries only what failed in this one.
			stats = newStats;
		}
		if( hasFailedOps ){
			throw new Exception("Data operation has errors, some files coud not be copied");
		}		
	}

  /**
   * Walks every entry under spec with HierarchyIterator and queues a DataTask for each
   * non-directory, sharing the caller's summary. Directories themselves are never augmented or
   * trimmed, and walked entries skip the trailing-separator check applied to top-level files.
   */
  private void doRecursiveDataOperation(ParallelCopyProcessor copyManager, FileSpecifier spec, OperationType type, CopySummary stats) 
    throws Exception{
    HierarchyIterator<CompositeClientSideLstoreFile> iterator  = 
      new HierarchyIterator<CompositeClientSideLstoreFile>( new CompositeClientSideLstoreFile( spec ));
    FileSpecifier f = null;
    while (iterator.hasNext()){
      f = iterator.next().getFileSpecifier();
      if( !f.isDirectory() ){
        copyManager.addTask( new DataTask(
          new FileOperation( f, type), stats ) );
      }
    }    
  }

	/**
	 * Reads a local exnode file into a string and stores it on the destination's server under that
	 * path and filename through putExnode. No depot transfer happens here. A remote source or a
	 * local destination is rejected before any file is opened.
	 */
	private void execute_upload_from_exnode() throws CannotProceedException {
		FileSpecifier exnodeFs = opts.getSources().get(0);
		FileSpecifier targetFs = opts.getDestination();
		if (exnodeFs.isRemote() || !targetFs.isRemote()) {
			throw new CannotProceedException("the exnode needs to be a local file and the destination needs to be an lstore file");
		}
		try {
			File exnodeF = new File(exnodeFs.getFullFilename());
			InputStream is = new FileInputStream(exnodeF);
			// The buffer size comes from File.length() cast to int, and the bytes are turned into
			// text with the platform default charset.
			byte [] exnodeBytes = new byte[(int)exnodeF.length()];
			is.read(exnodeBytes);
			String exnodeS = new String( exnodeBytes );
			LstoreApi conn = getLstoreApi(targetFs);
			if (!conn.putExnode(targetFs.getPath(),targetFs.getFilename(), exnodeS, opts.getLoginId())) {
				throw new CannotProceedException("Could not store the exnode on " + targetFs);
			}
		} catch (FileNotFoundException e) {
			throw new CannotProceedException("Cannot find exnode file " + exnodeFs.getFullFilename());
		} catch (IOException e) {
			throw new CannotProceedException("I/O error found while processing the request: " + e.getMessage());
		}
		
	}

	/**
	 * Rebuilds a file described by a local exnode into a local destination. The XML is parsed into
	 * an Exnode and handed to LstoreIbpTransfer.download, together with a depot-selection strategy
	 * built from the destination LUN and no API connection. execute_login returns early for this
	 * mode, so no login is attempted.
	 */
	private void execute_download_from_exnode() throws CannotProceedException {
		FileSpecifier exnodeFs = opts.getSources().get(0);
		FileSpecifier targetFs = opts.getDestination();
		if (exnodeFs.isRemote() || targetFs.isRemote()) {
			throw new CannotProceedException("Both the exnode and the destination file need to be local files");
		}
		try {
			File exnodeF = new File(exnodeFs.getFullFilename());
			InputStream is = new FileInputStream(exnodeF);
			byte [] exnodeBytes = new byte[(int)exnodeF.length()];
			is.read(exnodeBytes);
			String exnodeS = new String( exnodeBytes );
			Exnode xnd = XmlToExnode.toExnode(exnodeS);
			LstoreTransferApi transport = new LstoreIbpTransfer(opts.getNumberOfThreads(),
					opts.getTransferSize(), 1, null, opts.showExnode(), opts.isUsePersistentIBPConnections());
			transport.download(targetFs.getFullFilename(), xnd, null, 1, null, null, null, 
					DepotSelectionStrategyFactory.getStrategy(opts.getDstLun(),null), opts.isNullLocalFile());
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it is caught first to give a
			// missing exnode its own message.
			throw new CannotProceedException("Cannot find exnode file " + exnodeFs.getFullFilename());
		} catch (IOException e) {
			throw new CannotProceedException("I/O error found while processing the request: " + e.getMessage());
		} catch (DeserializeException e) {
			throw new CannotProceedException("File doesn't seem to contain a valid exnode");
		} catch (Exception e) {
			// Any other failure, including one from the transfer itself, is rewrapped keeping only
			// its message.
			throw new CannotProceedException(e.getMessage());
		}
	}

	/**
	 * Repeats the same user-attribute list request on the server of each listed spec, sources plus
	 * destination; the spec only selects the server.
	 */
	private void execute_add_user_attribute_list() {
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.addUserAttributeToList(opts.getUserAttribute(), opts.getLoginId());
		}
	}

	/**
	 * The removal counterpart of the list addition above, sending identical arguments to every
	 * listed server.
	 */
	private void execute_remove_user_attribute_list() {
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.removeUserAttributeFromList(opts.getUserAttribute(), opts.getLoginId());
		}
	}

	/**
	 * Sends the protected-object attribute from the options, with the login id as acting account,
	 * to each listed server.
	 */
	private void execute_add_poa(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.addProtectedObjectAttribute(opts.getProtectedObjectAttribute(), opts.getLoginId());
		}
	}

	/**
	 * Mirrors execute_add_poa with the removal call; each listed server receives the same request.
	 */
	private void execute_remove_poa(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.removeProtectedObjectAttribute(opts.getProtectedObjectAttribute(), opts.getLoginId());
		}
	}

	/**
	 * The attribute and the user name are global options, so every server in the list gets the
	 * identical request.
	 */
	private void execute_add_user_attribute(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.addUserAttribute(opts.getUserAttribute(), opts.getUserName(), opts.getLoginId());
		}
	}

	/**
	 * removeUserAttribute takes the user name before the attribute, the reverse of the argument
	 * order used by addUserAttribute.
	 */
	private void execute_remove_user_attribute(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.removeUserAttribute(opts.getUserName(),opts.getUserAttribute(), opts.getLoginId());
		}
	}

	/**
	 * Passes the operation, the protected-object attribute and the user attribute, in that order,
	 * to addPermission on each listed server.
	 */
	private void execute_add_permission(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.addPermission(opts.getOperation(), opts.getProtectedObjectAttribute(), opts.getUserAttribute(), opts.getLoginId());
		}
	}

	/**
	 * Same argument order as execute_add_permission, sent to removePermission.
	 */
	private void execute_remove_permission(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.removePermission(opts.getOperation(), opts.getProtectedObjectAttribute(), opts.getUserAttribute(), opts.getLoginId());
		}
	}

	/**
	 * Uses the file name from the options, not the spec's own path, together with the
	 * protected-object attribute.
	 */
	private void execute_add_poa_file(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.addPOAFile(opts.getFileName(),opts.getProtectedObjectAttribute(), opts.getLoginId());
		}
	}

	/**
	 * The removal counterpart of execute_add_poa_file, with the same file name and attribute
	 * sources.
	 */
	private void execute_remove_poa_file(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.removePOAFile(opts.getFileName(), opts.getProtectedObjectAttribute(), opts.getLoginId());
		}
	}

	/**
	 * Stops at the first server whose initializeFileSystem returns false, so servers later in the
	 * list are not formatted. With security on, execute_login has already refused this mode when
	 * no bootstrap key location is given.
	 */
	private void execute_format() throws CannotProceedException {
		opts.getSources().add(opts.getDestination());
		boolean success;
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			success = conn.initializeFileSystem(opts.getLoginId());
			if(!success){
				throw new CannotProceedException("Format failed. the filesystem may already exists or you don't have enough permissions to perform this operation");
			}
		}
	}

	/**
	 * Prints host:port for each depot that every listed server reports for the destination LUN. A
	 * local spec or a null depot list aborts the servers still to come.
	 */
	private void execute_depotList() throws CannotProceedException {
		opts.getSources().add(opts.getDestination());
		String lun = opts.getDstLun();
		for( FileSpecifier spec: opts.getSources()){
			if(spec.isRemote() == false) {
				throw new CannotProceedException("Incorrect server specification. use [user@]servername:" );
			}   
			LstoreApi conn = getLstoreApi(spec);
			Depot[] depots = conn.getDepotList(lun);
			if (depots == null)
				throw new CannotProceedException("Could not get the depot list from " + spec);
			for (Depot d: depots) {
				Display.infoline(d.getHost()+":"+d.getPort());
			}
		}
	}

	/**
	 * Returns true without contacting anything for exnode downloads or when
	 * LStoreRequests.USE_SECURITY is off. Otherwise it tries each remote spec, sources first and
	 * destination last. A stored session the server accepts returns true at once; if not, and
	 * credentials are present, initialLogin's result is returned. Specs lacking credentials are
	 * logged and skipped, and false is returned when no remote spec gives a result.
	 */
	private boolean execute_login(){
		if(opts.getCommand() == Mode.download_from_exnode) return true;
		Log.trace("ip addr is " + Options.getIpAddress()); 

		if( LStoreRequests.USE_SECURITY == false ){
			return true;
		}

		// Format needs a bootstrap key location, so this check fails before any connection is
		// made.
		if( opts.getCommand() == Mode.format && opts.getBootStrapPrivateKeyLocation() == null ){
			Display.infoline("You need to specify a location for a key to perform a system format!!");
			return false;
		}

		// A separate list is iterated, so removing the destination from the options' own source
		// list inside the loop does not disturb the iteration.
		List<FileSpecifier> sources = new LinkedList<FileSpecifier>();
		sources.addAll(opts.getSources());
		sources.add( opts.getDestination() );

		for( FileSpecifier spec: sources){
			if (!spec.isRemote()) continue;
			LstoreApi conn = getLstoreApi(spec);
			Session sess = new Session(opts.getUri(), opts.getLoginId());

			opts.getSources().remove(opts.getDestination());

			// reuse a stored session if the server still accepts it
			if( sess.checkSessionIdExists()
				&& conn.login(opts.getUri(), opts.getLoginId(), sess.getSessionId(),  
					Options.getIpAddress(), opts.getBootStrapPrivateKeyLocation(), 
					opts.getBootStrapPrivateKeyPasskey()) 
			){ 
				return true; 
			}

			// Either a password or a key passkey counts as a credential. With neither, or without
			// a login id, this server is skipped instead of failing the whole login.
			if (opts.getLoginId() == null || (opts.getPassword() == null && opts.getBootStrapPrivateKeyPasskey() == null)) {
				Log.fatal("User '"+opts.getLoginId()+ "' could not login server");
				continue;
			}

			// The first server that reaches initialLogin decides the outcome; the remaining specs
			// are not tried even if it returns false.
			return conn.initialLogin(opts.getUri(), opts.getLoginId(), opts.getPassword(), 
				Options.getIpAddress(), opts.getBootStrapPrivateKeyLocation(), 
				opts.getBootStrapPrivateKeyPasskey() );
		}
		return false;
	}

	/**
	 * Iterates a copy because the destination is removed from the live source list inside the
	 * loop. Session is built from the options' URI and login id, not from spec, so every iteration
	 * checks the same stored session. The first spec with one decides the result through
	 * conn.logout; otherwise each spec prints a notice and false is returned.
	 */
	private boolean execute_logout(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: new LinkedList<FileSpecifier>(opts.getSources())){
			LstoreApi conn = getLstoreApi(spec);
			Session sess = new Session(opts.getUri(), opts.getLoginId());
			opts.getSources().remove(opts.getDestination());
			if( sess.checkSessionIdExists() ){
				return conn.logout(opts.getUri(), opts.getLoginId(), sess.getSessionId(), Options.getIpAddress());
			}
			else {
				Display.infoline("User '"+opts.getLoginId()+"' not logged to the server");
				continue;
			}
		}
		return false;
	}

	/**
	 * Creates the user from the configured name and password, with the login id as acting account,
	 * on each listed server.
	 */
	private void execute_addUser(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.addUser(opts.getUserName(),opts.getUserPwd(),opts.getLoginId());
		}
	}

	/**
	 * Old and new passwords both come from the options; each listed server receives the same
	 * change request.
	 */
	private void execute_change_pwd(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.changePwd(opts.getUserName(),opts.getOldPwd(),opts.getNewPwd(),opts.getLoginId());
		}
	}


	/**
	 * Removes the configured user on each listed server, acting as the login id.
	 */
	private void execute_removeUser(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.removeUser(opts.getUserName(),opts.getLoginId());
		}
	}

	/**
	 * grantPermissions receives only the configured file name and the login id; from each spec
	 * only its server is used.
	 */
	private void execute_chmod(){
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			LstoreApi conn = getLstoreApi(spec);
			conn.grantPermissions(opts.getFileName(),opts.getLoginId());
		}
	}

	/**
	 * Creates each listed remote directory and records each outcome keyed by full filename, so
	 * duplicate paths collapse into one entry. A local spec or an IOException aborts before
	 * anything is printed. Otherwise each failure is reported and makes the return value false,
	 * which performCommand passes back.
	 */
	private boolean execute_mkdir() throws CannotProceedException{
		Map<String, Boolean> result = new HashMap<String, Boolean>();  
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			if( spec.isRemote() == false) {
				throw new CannotProceedException("Cannot create local directory");
			}   
			LstoreApi conn = getLstoreApi(spec);
			try {
				result.put(spec.getFullFilename(), conn.mkDir(spec.getPath(), spec.getFilename(), opts.getLoginId()));
			}
			catch (IOException e) {
				throw new CannotProceedException(e.getMessage());
			}
		}
		boolean res = true;
		for( String ls: result.keySet() ){
			// Path headers appear only when more than one distinct path was requested. The output
			// order follows HashMap iteration, not the command-line order.
			if( result.keySet().size() > 1 ){
				Display.infoline( ls + ":" );
			}
			if( result.get(ls) == false ){
				Display.infoline("Could not create " + ls);
				res = false;
			}   
		}  
		return res;
	}

	/**
	 * Same pattern as execute_mkdir, with the recursive flag passed to the server. Failures are
	 * printed but not returned, so performCommand still reports success.
	 */
	private void execute_delete() throws CannotProceedException{
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			if( spec.isRemote() == false) {
				throw new CannotProceedException("Cannot do rm");
			}
			LstoreApi conn = getLstoreApi(spec);
			try {  
				result.put(spec.getFullFilename(), conn.delete(spec.getPath(), spec.getFilename(), opts.getLoginId(),opts.getRecursive()));
			}
			catch (IOException e) {
				throw new CannotProceedException(e.getMessage());
			}  
		}
		for( String ls: result.keySet() ){
			if( result.keySet().size() > 1 ){
				Display.infoline( ls + ":" );
			}
			if( result.get(ls) == false ){
				Display.infoline("cannot remove " + ls);
			}
		}    
	}

	/**
	 * The destination joins the sources so it is listed as well, and all specs go through the same
	 * lister.
	 */
	private void execute_list() throws CannotProceedException{
		opts.getSources().add(opts.getDestination());  
		if( opts.getRecursive() ){
			for( FileSpecifier spec: opts.getSources()){
				displayRecursiveLs( spec, "" );
			}
		}
		else{ 
			for( FileSpecifier spec: opts.getSources()){
				displayLs( spec );
			}
		}
	}

	/**
	 * A null ls result prints not found. Names starting with '.' are dropped unless the show-all
	 * option is set.
	 */
	private void displayLs(FileSpecifier spec) throws CannotProceedException{
		if( !spec.isRemote() ) {
			throw new CannotProceedException("Cannot perform list operation on a local file: " + spec);
		}
		LstoreApi conn = getLstoreApi(spec);
		Display.info(spec.getFilename() + ": ");
		List<String> lsResult = conn.ls(spec.getFullFilename(), opts.getLoginId());
		if( lsResult != null ){
			Display.infoline("");
			for( String ls: lsResult ){
				if (!opts.ShowAll() && ls.startsWith(".")) {
					continue;
				}
				Display.infoline(ls);
			}
		} else {
			Display.infoline(" not found."); 
		}
	}

	/**
	 * Prints the listing of spec with each name prefixed by the path walked so far, and recurses
	 * depth first into entries that are directories. Example with '/' as separator: a file c
	 * inside directory b of the listed directory is printed as b/c, because the recursive call
	 * receives the prefix b/.
	 */
	private void displayRecursiveLs(FileSpecifier spec, String prefix) throws CannotProceedException{
		if( !spec.isRemote() ) {
			throw new CannotProceedException("Cannot perform list operation on a local file: " + spec);
		}
		LstoreApi conn = getLstoreApi(spec);
		Display.info( prefix + spec.getFilename() + ": ");
		List<String> lsResult = conn.ls(spec.getFullFilename(), opts.getLoginId());
		if( lsResult != null ){
			Display.infoline("");
			String ls = null;
			for( int i = 0 ; i < lsResult.size() ; i++ ){
				ls = lsResult.get(i);
				if (opts.ShowAll()|| !ls.startsWith(".")) {
					if( canRecurse(spec, ls) ){
						// The parent listing is released during the recursion and re-read
						// afterwards; i keeps its position in the re-read list.
						lsResult = null;
						displayRecursiveLs( spec.addPath(ls), prefix + ls + spec.getSeparator() );
						lsResult = conn.ls(spec.getFullFilename(), opts.getLoginId());
					}
					else{
						Display.infoline(prefix + ls);
					}
				}
			}
		} else {
			Display.infoline(" not found."); 
		}
	}

	/**
	 * '.' and '..' are excluded so the walk cannot return to the same or the parent directory. Any
	 * other name recurses only if the joined spec is a directory.
	 */
	private boolean canRecurse( FileSpecifier path, String file ){
		if( file.equals(".") || file.equals("..")) return false;
		FileSpecifier newFile = path.addPath(file);
		return newFile.isDirectory();
	}

	/**
	 * Stat works only on remote specs; a local one throws and skips the rest. A null stat is
	 * reported as missing, and the command continues.
	 */
	private void execute_stat() throws Exception{
		opts.getSources().add(opts.getDestination());
		for( FileSpecifier spec: opts.getSources()){
			if( !spec.isRemote() ){
				throw new Exception(spec.getFullFilename() + " - cannot perform stat operation on a local file");
			}
			LstoreApi conn = getLstoreApi(spec);
			Stat stat = conn.stat(spec.getPath(), spec.getFilename(), opts.getLoginId()); 
			if(stat == null ){
				Display.infoline(spec.getFullFilename() + " does not exist" );
			} else {
				Display.info(StatParser.statToString(stat));
				Display.infoline(spec.getFullFilename());
			}
		}
	}

	/**
	 * Unlike most commands this one does not add the destination to the sources; it shows the
	 * destination separately when there is one.
	 */
	private void execute_get_exnode_info() throws Exception{
		for( FileSpecifier spec: opts.getSources() ){ 
			show_exnode_info( spec );
		}
		if( opts.getDestination() != null ){
			show_exnode_info(opts.getDestination());
		}
	}

	/**
	 * A null exnode means the file is missing or not readable, and the command stops. With the
	 * show-exnode option the raw XML is printed; otherwise it is analysed.
	 */
	private void show_exnode_info(FileSpecifier spec) throws CannotProceedException, DeserializeException{
		LstoreApi conn = getLstoreApi(spec);
		String xml = null;
		try {
			xml = conn.getExnode(spec.getPath(), spec.getFilename(), opts.getLoginId());
		} catch (IOException e) {
			throw new CannotProceedException( e.getMessage() );
		}
		if(xml == null){
			throw new CannotProceedException("Remote source file doesn't exist or not permitted to download");
		} 

		if(opts.showExnode()) {
			Display.infoline(xml);
		} else {
			performExnodeAnalysis(spec, xml);
		}
	}


	/**
	 * Missing metadata leaves -1 in each value. Any slice parity mapping prints has parity;
	 * otherwise it prints no parity, followed by the expected fault tolerance and depot count
	 * unless fault_tolerance is 0. Example: with no parity, fault_tolerance 2 and 5 depots it
	 * prints ' - expecting 2, 5'; with no metadata at all it prints ' - expecting -1, -1'.
	 */
	private void performExnodeAnalysis(FileSpecifier theFile, String xml) throws DeserializeException{
		Exnode exnode = XmlToExnode.toExnode(xml);
		Metadata ft = exnode.metadata().getMetadata("fault_tolerance");
		long fault_tolerance = -1;
		if (ft != null)
			fault_tolerance = ft.getInteger();
		Metadata nd = exnode.metadata().getMetadata("number_of_depots_used");
		long number_of_depots = -1;
		if (nd != null)
			number_of_depots = nd.getInteger();
		Display.info(theFile.getFullFilename() + ": ");
		Iterator<ParityMapping> slices = ExnodeUtil.getAllSliceParity(exnode);
		if (slices.hasNext()) {
			Display.infoline("has parity");
		} 
		else{
			Display.infoline("no parity");
			if (fault_tolerance != 0) {
				Display.info(" - expecting " + fault_tolerance + ", " + number_of_depots);
			}
			Display.infoline(""); 
		}
	}

	/**
	 * Needs exactly one source besides the destination, both remote, the source a file, the
	 * destination absent and its parent an existing directory. All checks run before the request,
	 * and the connection comes from the source's server.
	 */
	private void execute_rename_operation() throws Exception {
		if (opts.getSources().size() > 1 || opts.getSources().size() == 0 ){
			throw new CannotProceedException("Rename command needs 2, and only 2 arguments");
		}
		
		FileSpecifier source = opts.getSources().get(0);
		FileSpecifier destination = opts.getDestination();
		
		/* Check that all is remote */
		if(!source.isRemote() || !destination.isRemote() ){
			throw new CannotProceedException("Rename command works only on remote files");
		}
		if( source.isDirectory()){
			throw new CannotProceedException("source has to be a file, not a directory");
		}
		if( destination.exists() ){
			throw new CannotProceedException("Destination cannot exist");
		}
		if( destination.getParentFileSpecifier().exists() == false || 
				destination.getParentFileSpecifier().isDirectory() == false ){
			throw new CannotProceedException("Destination parent has to exist and be a directory");
		}
		LstoreApi conn = getLstoreApi(source);
		if(!conn.renameFile(source.getPath(), source.getFilename(), destination.getPath(), destination.getFilename(), opts.getLoginId())){
			throw new Exception("Could not rename file");
		}
	}  

	/**
	 * Chooses READ, WRITE or REMOTE_COPY once for the whole command, queues tasks while the
	 * sources are walked, then retries failures like execute_data_command. Successes are carried
	 * into each new summary, so the summary written to file counts every file that eventually
	 * succeeded.
	 */
	private void execute_copy_operation() throws Exception {
		CopySummary stats = new CopySummary();
		OperationType opType = selectOperation();
		ParallelCopyProcessor copyManager = new ParallelCopyProcessor(opts.getParallelProcesses());
		copyManager.start();

		try {
			doCopyOperation(copyManager,
				opts.getSources(), 
				opts.getDestination(),
				opts.getRecursive(),
				opType,
				opts.getLoginId(),
				"",
				"",
				stats );
		} finally {
			copyManager.stop();
		}
		Display.infoline(stats.getSuccessCount() + " files successfully transferred. " + 
		stats.getFailedCount() + " failed.");
		int retries = opts.getRetries();
		boolean hasFailedOps = ( stats.getFailedCount() > 0 );
		while( retries > 0 && hasFailedOps ){
			CopySummary newStats = new CopySummary();
			copyManager = new ParallelCopyProcessor(opts.getParallelProcesses());
			copyManager.start();
			for( FileOperation op : stats.getFailedElements() ){
				copyManager.addTask(new CopyTask(op, newStats));
			}
			copyManager.stop();
			Display.infoline(stats.getSuccessCount() + " files successfully transferred. " + 
			newStats.getFailedCount() + " failed.");
			retries--;
			hasFailedOps = newStats.getFailedCount() > 0;
			// Example: 8 succeeded and 2 failed, and the retry succeeds on 1, so newStats ends
			// with 1 + 8 = 9 successes and 1 failure.
			for( int i = 0; i < stats.getSuccessCount(); i++ ){
				newStats.addSuccess();
			}
			stats = newStats;
		}
		// Written after all retries, so it reflects the final state and not the first pass.
		if( opts.needsSumary() ){
			CopySummary.writeSummaryToFile(stats, opts.getSummaryDestination() == null ? null : new File(opts.getSummaryDestination()));
		}
		if( hasFailedOps ){
			throw new Exception("Copy operation has errors, some files coud not be copied");
		}
	}

	/**
	 * With several sources an existing destination has to be a directory. Each source is
	 * name-checked; directories are copied only with the recursive option, and files become a
	 * CopyTask unless getCopyOperation returns null for an existing file that is skipped.
	 */
	private void doCopyOperation(ParallelCopyProcessor copyManager, 
		List<FileSpecifier> sources, FileSpecifier dest, boolean isRecursive, 
		OperationType copyOp, String loginid, String srcBase, String dstBase, CopySummary stats ) throws Exception {

		if( sources.size() > 1 ){
			throwUnlessIsDirectory(dest);
		}

    FileSpecifier src;
    Iterator<FileSpecifier> iterator = sources.iterator();
    
		while( iterator.hasNext() ){
      src = iterator.next();
			throwOnBadFileSpecification(src);
			if( src.isDirectory() ){
				if( isRecursive ){
					recursiveCopy( copyManager,  src, dest, copyOp, stats);
				}
				else{
					Display.infoline(src.toString() + 
							" is a directory. cannot copy a directory unless the recursive option is set.");
				}
			}
			else{
				Log.trace( "creating new copy task: " + copyOp + ", from " + src + " to " + dest  );
        FileOperation op = getCopyOperation(src, dest, copyOp);
        if( op != null )
          copyManager.addTask( new CopyTask(op, stats) );
			}
		}
	}

	/**
	 * Copies directory src into dest under src's own name, creating that base directory first. For
	 * each walked entry, the difference FileSpecifierUtil computes between src and the entry, with
	 * separators swapped from src's style to dest's, is appended to base. Directories are created
	 * and files are queued as CopyTasks.
	 */
	private void recursiveCopy( ParallelCopyProcessor copyManager, FileSpecifier src, FileSpecifier dest, OperationType type, CopySummary stats) 
  throws Exception{
		Log.trace( "Entering recursiveCopy. src is " + src.toString() + " and dest is " + dest.toString() );
		HierarchyIterator<CompositeClientSideLstoreFile> iterator  = 
			new HierarchyIterator<CompositeClientSideLstoreFile>( new CompositeClientSideLstoreFile( src ) );
		FileSpecifier base = dest.addPath(src.getFilename());
		if( base.exists() || base.makeDir() ){
			FileSpecifier newSrc = null;
			FileSpecifier newDst = null;
			String diff = null;

			while( iterator.hasNext() ){
				newSrc = iterator.next().getFileSpecifier();
				Log.trace("newSrc is " + newSrc.toString() );
				diff = FileSpecifierUtil.getDifference(src, newSrc);
				Log.trace("Path difference between src and newSrc is " + diff );
				// A null difference aborts the whole copy with both paths in the message, because
				// no destination can be built for the entry.
				if(diff == null){
					throw new Exception("Could not perform copy. There is a bug in recursiveCopy. Please report: src is " + 
							src.toString() + " and newSrc is " + newSrc.toString() );
				}
				newDst = base.addPath(FileSpecifierUtil.swapSeparators(diff, src, dest));

				Log.trace("newDst is " + newDst.toString() );
				// The parent of each target is created before the entry is handled, so a file gets
				// its directory even if the walk reaches the file first.
				if( makeDirAndParents(newDst.getParentFileSpecifier()) ){
					if( newSrc.isDirectory() ){
						if( !makeDirAndParents( newDst ) ){
							throw new Exception("Could not create directory " + newDst.getPath() );
						}
					}
					else{
						Log.trace( "creating new copy task: " + type + ", from " + newSrc + " to " + newDst  );
            FileOperation op = getCopyOperation(newSrc, newDst, type);
            if( op != null )
              copyManager.addTask( new CopyTask(op, stats) );
					}
				}
				else{
					throw new Exception("Could not create directory " + newDst.getPath() );
				}
			}   
		}

		else{
			throw new Exception("Could not create directory " + base.getPath() );
		}
	}

	/**
	 * Returns true when fs already is a directory and false when it exists as a file. Otherwise it
	 * creates missing ancestors recursively, from the nearest existing one downwards, then fs
	 * itself; any failed makeDir returns false.
	 */
	private boolean makeDirAndParents(FileSpecifier fs) throws IOException{
		if(fs.exists()){
			if( fs.isDirectory() ){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			if( fs.getParentFileSpecifier().exists() ){
				return fs.makeDir();
			}
			else{
				if( makeDirAndParents(fs.getParentFileSpecifier()) ){
					if(fs.makeDir()){
						return true;
					}
					else{
						return false;
					}
				}
			}
		}
		return false;
	}

  /**
   * An existing directory receives the copy under the source's name. An existing file is replaced
   * only with the overwrite option; otherwise a skip notice is printed and null is returned, which
   * callers treat as nothing to queue. An absent destination with an existing parent is used as
   * the exact target name, and an absent parent throws, aborting the walk.
   */
  private FileOperation getCopyOperation(FileSpecifier src, FileSpecifier dest, OperationType type) throws Exception{
    FileOperation result = null;
    if (dest.exists()) {
      if (dest.isDirectory()) {
        result = new FileOperation(src, dest.addPath(src.getFilename()), type);
      }
      else {
        if (opts.getOverwrite()) {
          result = new FileOperation(src, dest, type);
        }
        else {
          Display.infoline("Skipping existing file " + dest.getFullFilename());
        }
      }
    }
    else if (dest.getParentFileSpecifier().exists()) {
      result = new FileOperation(src, dest, type);
    }
    else {
      throw new Exception("trying to copy to an inexistent location: " + dest.getPath());
    }    
    return result; 
  }

	/**
	 * A remote destination gives WRITE, unless any source is remote, in which case the whole
	 * command becomes REMOTE_COPY; a local destination gives READ. Source existence is checked
	 * only when the destination is remote.
	 */
	private OperationType selectOperation() throws CannotProceedException, IOException {
		OperationType copyOp = OperationType.WRITE;  
		if( opts.getDestination().isRemote() ){
			for( FileSpecifier source: opts.getSources() ){
				if(source.isRemote()){
					copyOp = OperationType.REMOTE_COPY;
				}
				if( source.exists() ==  false ){
					throw new CannotProceedException("Source file doesn't exist: " + 
							source.getPath() + System.getProperty("file.separator") + source.getFilename());
				}
			}
		} else {
			copyOp = OperationType.READ;
		}
		return copyOp;
	}

	/**
	 * A missing destination passes; only an existing non-directory is rejected.
	 */
	private void throwUnlessIsDirectory(FileSpecifier dest) throws Exception{
		if( dest.exists() && dest.isDirectory() == false ) {
			throw new Exception("Destination has to be a directory");
		}
	}

	/**
	 * A non-directory spec whose full name ends with its separator is rejected; with '/' as
	 * separator, notes.txt/ fails. Directory specs are not checked.
	 */
	private void throwOnBadFileSpecification( FileSpecifier src ) throws Exception{
		if( !src.isDirectory() ){
			if( src.getFullFilename().charAt(src.getFullFilename().length()-1 ) == src.getSeparatorAsChar() ){
				throw new Exception( " error. " + src.getFullFilename() + ". Not a directory" );
			}
		}
	}

	/**
	 * A fixed pool of consumer threads sharing one queue. Call start once, add tasks, then stop,
	 * which queues one NULL marker per thread and joins them all. Each pass in this class builds a
	 * new processor rather than restarting an old one.
	 */
	private class ParallelCopyProcessor{
		/**
		 * LinkedBlockingQueue is unbounded here, so put never waits for capacity and producers
		 * never wait for consumers.
		 */
		private BlockingQueue<FileTask> queue = new LinkedBlockingQueue<FileTask>();
		private int consumers;
		private Thread[] consumerThreads;
		
		public ParallelCopyProcessor(int nConsumers){
			consumers = nConsumers;
			consumerThreads = new Thread[consumers];
		}
		
		public void start(){
			Log.trace("Starting ParallelCopyProcessor");
			for( int i = 0 ; i < consumers ; i++ ){
				consumerThreads[i] = new Thread(new CopyThread(queue) );
			}
			for( int i = 0 ; i < consumers ; i++ ){
				consumerThreads[i].start();
			}
			Log.trace(consumers + " Threads started");
		}
		
		public void stop(){
			Log.trace("Stopping ParallelCopyProcessor");
			Log.trace("Queue has " + queue.size() + " elements");
			// one NULL operation per consumer acts as its end-of-queue marker
			for( int i = 0 ; i < consumers ; i++ ){
				try {
					// Markers are queued behind all real tasks, and each thread exits on the first
					// marker it takes, so one marker per thread stops the whole pool once the
					// earlier tasks are taken.
					queue.put(new CopyTask( new FileOperation(null, OperationType.NULL), null ) );
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			Log.trace("Sent " + consumers + " Finish messages. Waiting for all threads to complete");
			// join waits for each consumer, so stop returns only after every thread has reached
			// its marker, unless interrupted, in which case the remaining joins are skipped.
			for( int i = 0 ; i < consumers ; i++ ){
				try {
					consumerThreads[i].join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}	
			Log.trace( consumers + " Threads stopped");
			Log.trace("Queue has " + queue.size() + " elements");
		}

		/**
		 * put on the unbounded queue returns at once. An interrupt only prints the trace, and that
		 * task is not queued or counted.
		 */
		public void addTask(FileTask task) {
			try {
				queue.put(task);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes tasks until a NULL-operation marker arrives. An exception from perform is printed and
	 * the task's operation is recorded as failed in that task's own summary, so one failing file
	 * does not stop the thread.
	 */
	private class CopyThread implements Runnable {
		private BlockingQueue<FileTask> processQueue;
		public CopyThread(BlockingQueue<FileTask> theQueue){
			processQueue = theQueue;
		}
		public void run() {
			FileTask copyTask = null;
			try {
				while( true ){ 
					copyTask = processQueue.take();
					if(copyTask.isNullOp()) {
						Log.trace("Received end of queue message. Finishing thread...");
						return;
					}
					try{  	
						copyTask.perform();
					}
					catch(Exception e){
						e.printStackTrace();
						copyTask.getStats().addFailed( copyTask.getFileOp() );
					}
				}	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pairs an operation with the CopySummary that records its outcome. Marker tasks carry a null
	 * summary, which is not read, because consumers return before performing them.
	 */
	private abstract class FileTask {
		FileOperation op;
		CopySummary stats;

		public FileTask(FileOperation fo, CopySummary stats) {
			this.op = fo;
			this.stats = stats;
		}

		public FileOperation getFileOp(){
			return op;
		}
		
		public boolean isNullOp(){
			if(op.getOperation() == OperationType.NULL) {
				return true;
			}
			return false;
		}
		
		public CopySummary getStats(){
			return stats;
		}

		public abstract void perform() throws Exception;
	}

  /**
   * Performs one file transfer, picking the transfer call from the operation type chosen by
   * selectOperation.
   */
  private class CopyTask extends FileTask {
    public CopyTask(FileOperation fo, CopySummary stats) {
      super(fo, stats);
    }

    @Override
    public void perform() throws Exception{
      Log.trace("entering copyFile.");
      // A null operation is only logged, and the summary is left untouched.
      if (op == null) {
        Log.debug("Received an empty copy operation. Ignoring it...");
      }
      else {

        FileSpecifier src = op.getSource();
        FileSpecifier destination = op.getDestination();  

        // A new transfer object is built for each task, with a block size that getBlockSize
        // derives from the source length and with the cache block size option.
        LstoreTransferApi transport = 
          new LstoreIbpTransfer(opts.getNumberOfThreads(), getBlockSize(src.getLength()), 1, 
          null, opts.showExnode(), opts.isUsePersistentIBPConnections(), 
          opts.getCacheBlockSize());
        OperationType copyOp = op.getOperation();

        // This check sits outside the try below, so the exception reaches CopyThread, which
        // records the failure.
        if( src.equals(destination) ){
          throw new CannotProceedException("Cannot copy a file into itself!!");
        }
        Display.infoline("Copying from " + src.toString() + " to " + destination.toString());
        try{
          String lun =  opts.getDstLun();
          // WRITE uploads the local source to the destination's server. The capabilities option
          // selects the upload variant that also takes redundancy level, redundancy depots, LUN
          // and the null-local-file flag.
          if( copyOp == OperationType.WRITE ){ 
            InetSocketAddress addr = FileSpecifierUtil.getRemoteAddress(destination);
            if (opts.isUseCapabilites()){
              Log.debug("Using parity-enabled upload");
              transport.alternate_upload_file(addr.getHostName(), addr.getPort(), opts.getLoginId(),
                src.getFullFilename(), destination.getPath(), destination.getFilename(),
                opts.getDuration(), opts.getLoginId(), 
                opts.getRedundancyLevel(), opts.getRedundancyDepots(), lun, opts.isNullLocalFile());  
            }
            else{
              Log.debug("Using original upload");
              transport.upload_file(addr.getHostName(), addr.getPort(), opts.getLoginId(),
                src.getFullFilename(), destination.getPath(), destination.getFilename(),
                opts.getDuration(), opts.getLoginId());  
            }
          }
          else if( copyOp == OperationType.READ ){
            // READ downloads from the source's server, and its depot-selection strategy gets a new
            // API connection to that server.
            InetSocketAddress addr = FileSpecifierUtil.getRemoteAddress(src);
            transport.download_file(
              addr.getHostName(), addr.getPort(), opts.getLoginId(),
              src.getPath(), src.getFilename(), destination.getFullFilename(), opts.getLoginId(), 
              DepotSelectionStrategyFactory.getStrategy(opts.getDstLun(), getLstoreApi(src)) ,
              opts.isNullLocalFile());  
          }
          else if( copyOp == OperationType.REMOTE_COPY ){
            // REMOTE_COPY sends both remote paths to the source's server, with redundancy options
            // and a block size derived from the source length.
            InetSocketAddress addr = FileSpecifierUtil.getRemoteAddress(src);
            long srcSize = src.getLength();
            transport.remoteCopy(
                addr.getHostName(), addr.getPort(), src.getPath(), src.getFilename(),
                destination.getPath(), destination.getFilename(),
                opts.getDuration(), opts.getLoginId(), 
                opts.getRedundancyLevel(), opts.getRedundancyDepots(),
                getBlockSize(srcSize), opts.getDstLun(), null
                );
          }
          else{
            String errMsg = "Unknown copy Operation: " + copyOp;
            // The assert fires only when assertions are enabled; the throw below is still caught
            // by this try and counted as failed.
            assert false : errMsg;
            throw new Exception(errMsg);
          }
          // Reached only when the chosen transfer returns without throwing; any exception instead
          // records this op as failed so it can be retried.
          stats.addSuccess();
        }catch(Exception e){
          stats.addFailed(op);
          Log.error("Transfer failed on " + op + ". Received " + e.getMessage());
        }
      }
    }
  }

  /**
   * Augment calls remoteCopy with the file as both source and destination, passing both source and
   * destination LUNs; a zero-length file counts as a success without a transfer. Trim sends the
   * destination LUN to the server; a false reply is only logged and still counts as a success. Any
   * other type reaches the catch and counts as failed.
   */
  private class DataTask extends FileTask {
    public DataTask(FileOperation fo, CopySummary stats) {
      super(fo, stats);
    }

    @Override
    public void perform() throws Exception {
      FileSpecifier f = op.getSource();
      OperationType type = op.getOperation();
      InetSocketAddress addr = FileSpecifierUtil.getRemoteAddress(f);
      LstoreTransferApi transport = new LstoreIbpTransfer(opts.getNumberOfThreads(),
        opts.getTransferSize(), 1, null, opts.showExnode(), opts.isUsePersistentIBPConnections());

      Display.infoline("Executing " + type + " on " + f.toString());
      boolean done = false;
      try {
        if (type == OperationType.AUGMENT) {
          if (f.getLength() != 0) {
            transport.remoteCopy(
              addr.getHostName(), addr.getPort(),
              f.getPath(), f.getFilename(),
              f.getPath(), f.getFilename(),
              opts.getDuration(), opts.getLoginId(),
              opts.getRedundancyLevel(), opts.getRedundancyDepots(),
              opts.getTransferSize(), opts.getDstLun(), opts.getSrcLun()
            );
          }
          done = true;
        }
        else if (type == OperationType.TRIM) {
          LstoreApi api = getLstoreApi(f);
          if (!api.trim(f.getPath(), f.getFilename(), opts.getDstLun(), opts.getLoginId())) {
            Log.fatal("Cannot trim " + f.toString());
          }
          done = true;
        }
        else {
          throw new OperationNotSupportedException(type + " isn't a data operation.");
        }
        if (done) stats.addSuccess();  
      }
      catch (Exception e) {
        stats.addFailed(op);
        Display.infoline("Failed " + type + " on " + f.toString());
      }
    }
  }

	/**
	 * With smart block size on, the transfer is split into roughly 200 blocks but never into
	 * blocks smaller than the configured transfer size, and a block size past int range becomes
	 * Integer.MAX_VALUE. Example: 1,000,000,000 bytes / 200 = 5,000,000, used if larger than the
	 * transfer size. With the option off, the configured size is returned.
	 */
	private int getBlockSize(long totalTransferSize) {
		int maxBlocksPerFile = 200;
		if(opts.isSmartBlockSize() == true){
			long candidateAsLong = totalTransferSize /maxBlocksPerFile ;
			if( candidateAsLong <= Integer.MAX_VALUE  ){
				return Math.max((int)candidateAsLong, opts.getTransferSize()); 
			}
			else{
				return Integer.MAX_VALUE;
			}
		}
		return opts.getTransferSize();
	}

	public Options getOpts() {
		return opts;
	}

	/**
	 * Replacing opts does not reapply the log level that the constructor set from the original
	 * options.
	 */
	public void setOpts(Options opts) {
		this.opts = opts;
	}
}
