/*
 * Holds one block of a file in a fixed-capacity byte array. write fills it from an InputStream at
 * a given file offset. read copies bytes out by file offset and records the copied range in a
 * GapMap. isCompletelyRead compares the GapMap's result with size, the count of valid bytes, which
 * can be less than the capacity.
 */
package org.quasara.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheElement {

	private int size;
	private byte[] data;
	private long offset;
	private GapMap gaps;
	private Object lock;
	private int index;
	
	public CacheElement(int length)
	{
		this(length,0);
	}
	
	public CacheElement(int length,int index)
	{
		size = length;
		data = new byte[length];
		gaps = new GapMap(size);
		lock = new Object();
		this.index=index;
	}
	
	public int getIndex()
	{
		return index;
	}
	public void setSize(int size)
	{
		this.size=size;
	}
	public Object getLock()
	{
		return lock;
	}
	public int getSize()
	{
		return size;
	}

	public void resetCacheBlock()
	{
		gaps = new GapMap(size);
	}

	public void markAsRead(int start,int length)
	{
		gaps.addGap(start, length);
	}

	public boolean isCompletelyRead()
	{
		return gaps.getEmptyChunk() >= size;
	}

	public int getCapacity()
	{
		return data.length;
	}

	public int read(OutputStream output, long fileOffset, int sizeToRead) throws IOException
	{	
		// Example: block offset 2,000,000 and fileOffset 2,000,500 give internal offset 500; with
		// size 1,000,000 at most 999,500 bytes are copied.
		int internalOffset = (int)(fileOffset-offset);
		if(internalOffset<0)
			throw new IOException("Trying to read before the beginning of the cache block");
		if(internalOffset>=size)
			throw new IOException("Trying to read beyond the end of cache block");
		int available = Math.min(sizeToRead, size-internalOffset);
		output.write(data,internalOffset,available);
		markAsRead(internalOffset,available);
		return available;
	}
	
	public int write(long offset,InputStream input, int sizeToWrite) throws IOException
	{
		if(sizeToWrite>getCapacity())
			throw new IOException("Trying to write more than I can accept");
		this.offset=offset;
		size = 0;
		int readSoFar = 0;
		int read = 0;
		while(read != -1 && readSoFar < sizeToWrite)
		{
			read = input.read(data,readSoFar,sizeToWrite-readSoFar);
			if(read!=-1)
			{
				readSoFar+=read;
			}
		}
		// Returns -1 only when the stream ended before any byte arrived; a shorter final block
		// keeps the bytes it read.
		if(read==-1 && readSoFar==0)
		{
			size = 0;
			return -1;
		}
		else
		{
			size=readSoFar;
		}
		return size;
	}

	public long getOffset() 
	{
		return offset;
	}

	public void setOffset(long globalOffset)
	{
		offset=globalOffset;
	}
	
	
}
