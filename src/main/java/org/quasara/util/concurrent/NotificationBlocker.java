package org.quasara.util.concurrent;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to implement the dependency of a set of tasks.
 * A task's completion is dependent upon the completion of another set
 * of tasks, so the dependency is inherently one-to-many.  We use this
 * module to handle the case where one task is dependent upon the completion
 * of another set of tasks, and to call this task's completion routine
 * when all the other dependent tasks have completed.
 *
 * @param <T> The type of the task that we wish to keep notifying when tasks have completed.
 */
public class NotificationBlocker<T>
{
    private final Map<T, Notifiable> notification_store = 
        new HashMap<T, Notifiable>(  );
    
    private final Object lock_store = new Object(  );
    
    private final Notifiable whenDone;
    
    /**
     * Creates a NotificationBlocker.
     * @param whenDone The callback function that is called once all dependent tasks have completed.
     */
    public NotificationBlocker( Notifiable whenDone )
    {
        this.whenDone = whenDone;
    }
    
    /**
     * Remove a task from the dependency set.
     * @param key The key representing the task to remove from the dependency set.
     */
    public void remove( T key )
    {
        synchronized( this.lock_store )
        {
            this.notification_store.remove( key );
            
            if( isEmpty(  ) && this.whenDone != null )
                this.whenDone.task_complete(  );
        }
    }
    
    private boolean isEmpty(  )
    {
        synchronized( this.lock_store )
        {
            return this.notification_store.isEmpty(  );
        }
    }
    
    /**
     * Add a task to the dependency set.
     * @param key A reference to the task we want to notify about.
     * @param notifiable A reference to the notifying object.
     */
    public void add( T key, Notifiable notifiable )
    {
        synchronized( this.lock_store )
        {
            this.notification_store.put( key, notifiable );
        }
    }
}
