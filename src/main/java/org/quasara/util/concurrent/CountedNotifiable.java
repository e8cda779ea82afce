package org.quasara.util.concurrent;

import org.quasara.util.Log;

/**
 * This class manages receiving notifications of task completion from submitted jobs.  It notifies the NotificationBlocker
 * in charge of this task that this task has completed.
 * @param <T> The reference to the task for which we are waiting for a notification of.
 */
public class CountedNotifiable<T> implements Notifiable
{
    private final NotificationBlocker<T> state;
    private final T task;
    
    /**
     * 
     * @param link The NotificationBlocker containing the set of dependent tasks.
     * @param task The reference to this task.
     */
    public CountedNotifiable( NotificationBlocker<T> link, T task )
    {
        this.state = link;
        this.task = task;
    }   
    
    /**
     * Logs the completed task and removes it from its NotificationBlocker.
     */
    public void task_complete()
    {
        Log.trace(this.task.hashCode() + ": " + this.task);
        this.state.remove( this.task );
    }
}
