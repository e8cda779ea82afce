package org.quasara.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to represent a stage of a pipeline where an instance 
 * of this class is constructed to point to its successor.  You can add tasks
 * to the pipeline with the {@link #submit(Task, Notifiable)} method, and it will 
 * execute the {@link Task#call()} method of that task, and if a return value from the task is provided, 
 * this class will submit those to the successor component.  When all such tasks are complete, the Notifiable
 * object passed into {@link #submit(Task, Notifiable)} is notified.
 *
 */
public class PipelineStage implements Submit
{
final private ExecutorService exec;
    
    final private ExecutorService waiting_queue = 
        Executors.newCachedThreadPool(  );
    
    final private PipelineStage successor;
    final private int seconds_to_wait_for_shutdown;
    
    
    /**
     * This is the only constructor for this class.
     * @param exec An forward executor, set with the desired number of threads to run in the forward executor.
     * @param successor A reference to the successor pipeline stage of this one.
     * @param seconds_to_wait_for_shutdown The number of seconds we should wait for the threads to
     * properly shutdown.
     */
    public PipelineStage( ExecutorService exec, 
        PipelineStage successor, 
        int seconds_to_wait_for_shutdown )
    {
        this.exec = exec;
        this.successor = successor;
        this.seconds_to_wait_for_shutdown = seconds_to_wait_for_shutdown;
    }
    
    
    /**
     * This method will shutdown the ExecutionQueue threads and the collector threads.  It also shuts down 
     * its successor, the PipelineStage referenced by the {@link #successor} member variable.
     */
    public synchronized void shutdown(  )
    {
        this.exec.shutdown(  );
        
        try
        {
            if( !this.exec.awaitTermination( this.seconds_to_wait_for_shutdown, TimeUnit.SECONDS ) )
            {
                this.exec.shutdownNow(  );
            }
        }
        catch( InterruptedException e )
        {
            e.printStackTrace(  );
            this.exec.shutdownNow(  );
        }
        
        this.waiting_queue.shutdown(  );
        
        try
        {
            if( !this.waiting_queue.awaitTermination( 
                this.seconds_to_wait_for_shutdown, TimeUnit.SECONDS ) )
            {
                this.waiting_queue.shutdownNow(  );
            }
        }
        catch( InterruptedException e )
        {
            e.printStackTrace(  );
            this.waiting_queue.shutdownNow(  );
        }
        
        if( this.successor != null )
            this.successor.shutdown(  );
    }
    
    /**
     * This method submits a Task to the pipeline for execution.  
     * @param task The task to execute in this stage of the pipeline.
     * @param interested The notifiable object which will be informed of the completion of this pipeline and the subsequent ones.
     * @throws InterruptedException Thrown if this method is interrupted by another thread.
     * @throws ExecutionException Thrown if an exception occurred during execution.
     */
    public synchronized void submit(Task task, 
        Notifiable interested )
        throws InterruptedException, ExecutionException
    {
        Future<Iterable<Task>> resFuture = this.exec.submit( task );
               
        this.waiting_queue.execute( getCollector( resFuture, interested ) );
    }
    
    private Runnable getCollector( final Future<Iterable<Task>> resFuture, 
        final Notifiable interested )
    {
        Runnable r = new Runnable(  )
        {
            public void run()
            {
                try
                {
                    Iterable<Task> res = resFuture.get();
                    
                    if( res == null || !res.iterator(  ).hasNext(  ))
                    {
                        if( interested != null )
                            interested.task_complete(  );
                        return;
                    }

                    // Forward each resulting task to the successor stage and
                    // notify the interested party once all of them are done;
                    // all are waited for before the first is submitted.
                    NotificationBlocker<Task> waiter = 
                        new NotificationBlocker<Task>( interested );
                    
                    for( Task t : res )
                        waiter.add(t, new CountedNotifiable<Task>(waiter, t));
                    for( Task t : res )
                    {
                        Notifiable nwaiter = new CountedNotifiable<Task>(waiter, t);
                        successor.submit(t, nwaiter);
                    }                    
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace(  );
                }
                catch (ExecutionException e)
                {
                    e.printStackTrace(  );
                    if( interested != null )
                        interested.task_complete(  );
                }
            }
        };
        
        return r;
    }
}
