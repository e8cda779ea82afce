package org.quasara.util.concurrent;

import java.util.concurrent.ExecutionException;

/**
 * This interface is used by classes which allow users to submit jobs to them
 * for processing.
 *
 */
public interface Submit
{
    /**
     * 
     * @param task Task to execute on this instance of the pipeline.
     * @param interested A callback that needs to be performed upon the completion of this pipeline and all subsequent pipelines.
     * @throws InterruptedException Thrown if the running thread is interrupted by another thread.
     * @throws ExecutionException Thrown if an exception occured during the task execution.
     */
    public void submit(Task task, 
        Notifiable interested )
        throws InterruptedException, ExecutionException;
}
