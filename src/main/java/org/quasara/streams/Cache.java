package org.quasara.streams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

import javax.naming.TimeLimitExceededException;

import org.quasara.util.Log;

/**<p>
 * A cache functions as a buffer that keeps the read data in memory so that reads seem more efficient.
 * Internally, a data structure called a GapMap records the parts of the file whose blocks have
 * already been read completely and released.
 */
public class Cache {
	private static final long MAX_TIME_TO_WAIT=120000;
	 
	private Queue<CacheElement> emptyBlocks;
	private List<CacheElement> activeBlocks;
	private Object managerLock = new Object();	
	private Map<Long,CacheElement> readableBlocks;
	private GapMap gaps = new GapMap();
	private long fileLength = -1;
	private List<Long> waitingReadRequests;
	private int registeredWriters = 0;
	private long possibleSize = 0;
	private int blockSize;
	
	public Cache(int nBlocks, int blockSize)
	{
		this.blockSize = blockSize;
		emptyBlocks = new LinkedList<CacheElement>();
		activeBlocks = new Vector<CacheElement>();		
		readableBlocks = new HashMap<Long, CacheElement>();
		waitingReadRequests = new Vector<Long>();	
		for(int i=0;i<nBlocks;i++)
		{
			emptyBlocks.add(new CacheElement(blockSize,i));
		}
	}
	
	/**
	 * Returns a block of preallocated block of memory to write into. When the block is returned,
	 * the cache will make sure to make the contents available in the readable part of the buffer
	 * so that it can be retrieved by getAvailableBlock()
	 * @param offsetIWantToWrite The offset into which I expect to write. The last empty block is
	 * only handed out if no reader is waiting for a different offset, so that readers do not deadlock.
	 * @return a CacheElement where data are written
	 * @throws InterruptedException in the case the thread is interrupted
	 * @throws TimeLimitExceededException if no block becomes available in time
	 */
	public CacheElement getEmptyBlock(long offsetIWantToWrite) throws InterruptedException, TimeLimitExceededException
	{
		CacheElement output=null;
		Log.trace("Trying to acquire managerLock on Cache.getEmptyBlock");
		synchronized (managerLock)
		{
			Log.trace("got managerLock on Cache.getEmptyBlock");
			long firstTimeIn = System.currentTimeMillis();
			while(!canGetEmptyBlock(offsetIWantToWrite))
			{
				if(System.currentTimeMillis()-firstTimeIn>MAX_TIME_TO_WAIT)
				{
					throw new TimeLimitExceededException("Could not get access to the cache in time. Wanted to write to offset "+offsetIWantToWrite);
				}				
				Log.debug("Can't find an empty block. Releasing managerLock on Cache.getEmptyBlock");
				managerLock.wait(MAX_TIME_TO_WAIT);
			}
			output=emptyBlocks.poll();
			activeBlocks.add(output);
		}
		Log.trace("Releasing managerLock on Cache.getEmptyBlock");
		return output;
	}

	/**
	 * Returns the block back to the cache. If it still holds unread data it becomes readable,
	 * otherwise it goes back to the empty blocks.
	 * @param block The block to return
	 * @throws Exception in case the block is not active
	 */
	public void returnBlock(CacheElement block) throws Exception
	{
		Log.trace("Trying to acquire managerLock on Cache.returnBlock");
		synchronized (managerLock) 
		{
			Log.trace("Got managerLock on Cache.returnBlock");
			int i = activeBlocks.indexOf(block);
			if(i==-1)
			{
				throw new Exception("Tried to return a non-active block");
			}	
			activeBlocks.remove(i);	
			if(block.isCompletelyRead()|| block.getSize()==0)
			{
				emptyBlocks.add(block);
				gaps.addGap(block.getOffset(), block.getSize());
				block.resetCacheBlock();				
			}
			else
			{
				readableBlocks.put(block.getOffset(), block);
			}
			Log.debug("Notifying threads waiting for managerLock on Cache.returnBlock");
			managerLock.notifyAll();
		}
		Log.trace("Releasing managerLock on Cache.returnBlock");
	}
	
	/**
	 * Gets the readable block that holds the offset. If that block does not exist in the cache
	 * we wait for a writer to write it.
	 * @param offset
	 * @return a CacheElement Which is readable
	 * @throws BlockIsGoneForever This is thrown when the block at the requested offset has already
	 * been read completely and released.
	 * @throws InterruptedException
	 * @throws PastEndOfFile This is thrown when the requested offset is after the end of the file, as stated
	 * by the Writer
	 */
	public CacheElement getAvailableBlock(long offset) throws BlockIsGoneForever, InterruptedException, PastEndOfFile, TimeLimitExceededException
	{
		CacheElement ce=null;
		offset -= offset % blockSize;
		Log.trace("Trying to acquire managerLock on Cache.getAvailableBlock");
		synchronized(managerLock)
		{
			Log.trace("Got managerLock on Cache.getAvailableBlock");
			Log.trace("Trying to get to offset " + offset +" in cache "+this);
			long firstTimeIn = System.currentTimeMillis();
			while(!readableBlocks.containsKey(offset))
			{
				if(blockIsGoneForever(offset))
				{
					throw new BlockIsGoneForever();
				}	
				if(pastEndOfFile(offset))
				{
					throw new PastEndOfFile();
				}
				if(System.currentTimeMillis()-firstTimeIn>MAX_TIME_TO_WAIT)
				{
					throw new TimeLimitExceededException("Could not get access to the cache in time while trying to read from offset "+offset);
				}
				Log.trace("The offset that I want ("+offset+") is not in the cache "+ toString() +". Releasing managerLock on Cache.getAvailableBlock");
				waitingReadRequests.add(offset);
				try {
					managerLock.wait(MAX_TIME_TO_WAIT);
				} finally {
					waitingReadRequests.remove(offset);
				}
			}
			ce = readableBlocks.get(offset);
			readableBlocks.remove(offset);
			activeBlocks.add(ce);
			Log.trace("got offset " + offset + " in cache "+this);
		}
		Log.trace("Releasing managerLock on Cache.getAvailableBlock");
		return ce;
	}
	
	private boolean pastEndOfFile(long offset)
	{
		boolean result = false;
		Log.trace("Trying to acquire managerLock on Cache.pastEndOfFile");
		synchronized(managerLock)
		{
			Log.trace("Got managerLock on Cache.pastEndOfFile");
			result =  (getFileLength()!=-1 && offset>=getFileLength());
		}
		Log.trace("Releasing managerLock on Cache.pastEndOfFile");
		return result;
	}
	private boolean blockIsGoneForever(long offset)
	{
		boolean result = false;
		Log.trace("Trying to acquire managerLock on Cache.blockIsGoneForever");
		synchronized(managerLock)
		{
			Log.trace("Got managerLock on Cache.blockIsGoneForever");
			result =  gaps.containsOffset(offset);
		}
		Log.trace("Releasing managerLock on Cache.blockIsGoneForever");
		return result;
	}

	public long getFileLength()
	{
		long result=0;
		Log.trace("Trying to acquire managerLock on Cache.getFileLength");
		synchronized(managerLock)
		{
		Log.trace("Got managerLock on Cache.getFileLength");
		result =  fileLength;
		}
		Log.trace("releasing managerLock on Cache.getFileLength");
		return result;
	}

	private boolean canGetEmptyBlock(long offset) 
	{
		boolean result=true;
		if(emptyBlocks.isEmpty())
		{
			result= false;
		}
		if(emptyBlocks.size()==1 && !waitingReadRequests.contains(offset) && !waitingReadRequests.isEmpty())
		{
			result= false;
		}
		return result;
	}
	
	public class BlockIsGoneForever extends Exception
	{
		private static final long serialVersionUID = 3541335653001808965L;
	}
	public class PastEndOfFile extends Exception
	{
		private static final long serialVersionUID = 3541335653001808964L;
	}

	public void registerWriter() {
		Log.trace("Trying to acquire managerLock on Cache.registerWriter");
		synchronized(managerLock)
		{
			Log.trace("Got managerLock on Cache.registerWriter");
			registeredWriters++;
		}
		Log.trace("Releasing managerLock on Cache.registerWriter");
		return;
	}

	public void unregisterWriter(long guessedSize) {
		Log.trace("Trying to acquire managerLock on Cache.unregisterWriter");
		synchronized(managerLock)
		{
			Log.trace("got managerLock on Cache.unregisterWriter");
			registeredWriters--;
			possibleSize=Math.max(guessedSize, possibleSize);
			if(registeredWriters==0)
			{
				fileLength = possibleSize;
			}
			managerLock.notifyAll();
		}
		Log.trace("Released managerLock on Cache.unregisterWriter");
		return;
	}
}
