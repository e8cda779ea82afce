/*
 * Runs a two-stage pipeline demonstration: seven TestTask1 jobs enter the first stage, and each
 * hands two TestTask2 jobs to the second. A per-job Notifiable prints once both of its secondary
 * jobs finish. main raises logging to all levels, runs the test, and prints Done after shutdown
 * returns.
 */
package org.quasara.util.test;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.quasara.exception.LogLevelNotSupported;
import org.quasara.util.Log;
import org.quasara.util.concurrent.Notifiable;
import org.quasara.util.concurrent.PipelineStage;
import org.quasara.util.concurrent.Task;

public class PipelineTester
{
    public static void main(final String[] args)
    {
        try
        {
            Log.setLogLevel( Log.Level.ALL );
        }
        catch ( LogLevelNotSupported e1 )
        {
            e1.printStackTrace();
        }
        try
        {
            test1(  );
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        System.out.println("Done");
    }
    
    private static Task getTestTask( final int val )
    {
        
        return new TestTask1("Test number " + val, 4000);
    }
        
    private static Notifiable getNotifiable( final int val )
    {
        return new Notifiable(  )
        {
            public void task_complete()
            {
                System.out.println("Notification from test number " + val);
            }
        };
    }
    
    private static void test1() throws InterruptedException, ExecutionException
    {
        // The last stage has no successor; its TestTask2 jobs return null, so its collectors
        // notify directly instead of forwarding.
        PipelineStage s2 = new PipelineStage( 
            Executors.newFixedThreadPool( 3 ), null, 120 );
        PipelineStage s1 = new PipelineStage(
            Executors.newFixedThreadPool( 4 ), s2, 120 );
        
        // With four threads and a 4000 ms sleep per job, jobs 1 to 4 run together and jobs 5 to 7
        // start about 4 seconds later.
        s1.submit( getTestTask( 1 ), getNotifiable( 1 ) );
        s1.submit( getTestTask( 2 ), getNotifiable( 2 ) );
        s1.submit( getTestTask( 3 ), getNotifiable( 3 ) );
        s1.submit( getTestTask( 4 ), getNotifiable( 4 ) );
        s1.submit( getTestTask( 5 ), getNotifiable( 5 ) );
        s1.submit( getTestTask( 6 ), getNotifiable( 6 ) );
        s1.submit( getTestTask( 7 ), getNotifiable( 7 ) );
        
        // Drains s1's workers and then its collectors before shutting down s2, so forwarded jobs
        // reach s2 first; each wait is capped at 120 seconds.
        s1.shutdown(  );
    }
}
