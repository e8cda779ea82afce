package org.quasara.util.concurrent;

/**
 * This interface is used to implement the case where a task's
 * completion is dependent upon the completion of another task.  It
 * allows us to implement something like the Observer pattern, where the 
 * class is able to be told that another task was completed.
 */
public interface Notifiable
{
    /**
     * Callback for task completion.
     */
    public void task_complete();
}
