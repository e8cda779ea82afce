/*
 * Shared job queue whose get blocks until a job is available. The empty flag, guarded by the
 * instance monitor, tracks the queue: put and putAll clear it and wake waiters only on the change
 * from empty, and get sets it after taking the last job.
 */
package org.quasara.erasure;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.quasara.util.Log;

public class WeaverJobQueue {
	private LinkedBlockingQueue<WeaverJob> queue = new LinkedBlockingQueue<WeaverJob>();
	private boolean empty;
	private static WeaverJobQueue instance=null;
	
	private WeaverJobQueue()
	{
		this.empty = true;
	}
	public static WeaverJobQueue getInstance()
	{
		if(instance==null)
		instance=new WeaverJobQueue();
		
		return instance;
 	}

	
	public WeaverJob get()
	{
		WeaverJob latest=null;
		synchronized(this){
				// Waits until a job is queued; an interrupt or a spurious wakeup only waits again.
				while(this.empty)
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				latest=queue.poll();
				// Waiters woken together re-check empty under the lock, so once this take drains
				// the queue the rest wait again.
				if (queue.peek()==null)
				{
					this.empty=true;
				}
		}
		return latest;
	
	}
	
	public void put(WeaverJob request)
	{
		synchronized(this){
		
		queue.add(request);
		if (this.empty)
		{
			this.empty=false;
			notifyAll();
		}
			
		}
	}

	public void putAll(Queue<WeaverJob> jobs)
	{
		synchronized(this){
		
		queue.addAll(jobs);
		if (this.empty)
		{
			this.empty=false;
			notifyAll();
		}
			
		}
		
	}

	
	
	public synchronized void printJobQueue()
	{
		// TRUE means the queue holds no jobs.
		if(queue.isEmpty())
			Log.info("printJobQueue TRUE");
		else
			Log.info("printJobQueue FALSE");
	}
}
