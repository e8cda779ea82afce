package org.quasara.util.concurrent;

/**
 * This class allows you to be notified about the completion of a list of tasks.
 * It is used to manage the dependency between tasks.  
 *
 * @param <T> The type of the task for which we want to keep track.
 */
public class NotificationList<T>
{
    
    private final NotificationBlocker<T> mystore;
    
    /**
     * Creates a NotificationList.
     * @param whenDone A reference pointing to the observer we want to notify upon completion.
     */
    public NotificationList( Notifiable whenDone )
    {
        this.mystore = new NotificationBlocker<T>(whenDone);
    }
    
    /**
     * This adds a task to the list of tasks which we want to wait for the completion of.
     * @param task A reference to the task which we wish to wait for the completion of.
     * @param notifiable The object to notify of a completed task.
     */
    public void add( T task, Notifiable notifiable )
    {
        this.mystore.add( task, notifiable );
    }
}
