/*
 * Walks the namespace depth-first from a starting path and groups the non-directory entries it
 * finds into ExnodeWarmingTask batches. runTask gets the scheduler and namespace from the
 * registry. performRecursiveCatalog lists each directory, recurses into subdirectories and adds
 * other entries to a fixed-size FileList. Each time the list fills, a warming task is scheduled
 * and the list is reset, and after the walk the remainder goes out as one last batch.
 */
package org.quasara.lserver.taskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quasara.core.Namespace;
import org.quasara.lserver.GlobalRegistry;
import org.quasara.lserver.UninitializedRegistryException;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Stat;

public class FIleSystemCatalogCreator implements LstoreBackgroundTask {

	private static final long serialVersionUID = 6591415526879599627L;
	private String entryPoint;
	/**
	 * Batch size: every 400 collected entries trigger one scheduled warming task.
	 */
	private final int FILES_PER_ROUND = 400;

	public FIleSystemCatalogCreator(String startingPoint){
	entryPoint = startingPoint;
	}
	
	@Override
	public void runTask() throws LserverTaskException {
		
		TaskScheduler sched = null;
		Namespace ns = null;
		long startingTime = System.currentTimeMillis();
		try{
		sched = GlobalRegistry.getRegistry().getScheduler().getScheduler();
		ns = GlobalRegistry.getRegistry().getComponentFactory().getApiFactory().getNamespace(LstoreFileSystem.FsClass.file);
		}catch(UninitializedRegistryException e){
			e.printStackTrace();
			throw new LserverTaskException(e.getMessage());
		}
		FileList fileList = new FileList(FILES_PER_ROUND);
		performRecursiveCatalog(new LstoreFile(entryPoint), fileList, ns, sched);
		// Schedules the leftover partial batch; if the entry count was an exact multiple of 400,
		// this task gets an empty list.
		sched.scheduleTask(new SchedulableTask(new ExnodeWarmingTask(fileList.getFileList()), "ExnodeWarming Task"));
		long timeElapsed = (System.currentTimeMillis() - startingTime)/1000;
		Log.debug("Done with filesystem tree. Time elapsed: "+timeElapsed+"seconds.");
		
	}






	/**
	 * Lists entry and handles each name in turn. An exception anywhere in the subtree ends the
	 * whole walk as an LserverTaskException, and a null listing means there is nothing to catalog.
	 */
	private void performRecursiveCatalog(LstoreFile entry, FileList fileList, Namespace ns, TaskScheduler sched) throws LserverTaskException {

			try {
			List<String> lsResult = ns.ls(entry, "lstore_root");
			if(lsResult == null) return;
			LstoreFile ls = null;
			for(int i = 0; i < lsResult.size(); i++){
				try{
				ls = new LstoreFile(entry.toString(), lsResult.get(i));
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					return;
				}
				if(canRecurse(ls, ns)){
					// After the recursion the directory is listed again and the loop continues at
					// the same index in the new listing, so the walk relies on the listing order
					// staying the same.
					lsResult = null;
					performRecursiveCatalog(ls, fileList, ns, sched);
					lsResult = ns.ls(entry, "lstore_root");
				}
				else {
					// Entries named . or .. are neither recursed into nor added to the batch.
					if(!isDirLink(ls)){
						fileList.add(ls);
						Log.debug("Added " + ls.toString() +" to warming batch");
					}
					// Checked after every non-directory entry, so a full list is flushed before
					// another add could run past the array.
					if(fileList.isFull()){
						Log.debug("Warming Batch Completed");
						sched.scheduleTask(new SchedulableTask(new ExnodeWarmingTask(fileList.getFileList()), "ExnodeWarming Task"));
						fileList.reset();
					}
				}
			}
			} catch (Exception e) {
			e.printStackTrace();
			throw new LserverTaskException(e.getMessage());
		}


}
	
	/**
	 * True only for an entry other than . or .. whose stat reports a directory. A null stat or any
	 * exception counts as not a directory.
	 */
	private boolean canRecurse(LstoreFile file, Namespace ns){
		try{
			if(isDirLink(file)) return false;
			Stat stat = ns.stat(file, "lstore_root");
			if(stat == null) return false;
			if(stat.get_mode().isdir()) return true;
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean isDirLink(LstoreFile file) throws IOException{
		if(file.getBaseName().toString().equals(".") || file.getBaseName().toString().equals("..")) return true;
		else return false;
	}
	
	
	
	/**
	 * Reusable fixed-capacity buffer. add does no bounds check, so callers must flush and reset it
	 * once isFull returns true.
	 */
	private class FileList {
		private final LstoreFile[] internalList;
		private int counter = 0;
		
		FileList(int capacity){
			internalList = new LstoreFile[capacity];
		}
		
		void add(LstoreFile f){
			internalList[counter++] = f;
		}
		
		boolean isFull(){
			if(counter >= internalList.length) return true;
			return false;
		}
		
		void reset(){
			counter = 0;
		}
		
		// returns a copy, since the backing array is reused after reset()
		List<LstoreFile> getFileList(){
			 return new ArrayList<LstoreFile>(Arrays.asList(internalList).subList(0, counter));
		}
		
	}
	
}
