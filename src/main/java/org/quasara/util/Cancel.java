/*
 * Records a cancellation flag that callers poll through isCancelled, with an optional exception
 * kept as the reason.
 */
package org.quasara.util;

public class Cancel {

	private boolean cancelled=false;
	private Exception reason=null;
	
	public synchronized boolean isCancelled()
	{
		return(cancelled);
	}
	
	public synchronized void cancel()
	{
		cancelled=true;
	}
	
	public void cancel(Exception e)
	{
		cancel();
		reason=e;
	}
	
	public Exception getReason()
	{
		return(reason);
	}
}
