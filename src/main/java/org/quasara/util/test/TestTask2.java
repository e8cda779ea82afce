/*
 * Second-stage test job that prints its message and sleeps for the given delay, producing no
 * further work.
 */
package org.quasara.util.test;

import org.quasara.util.concurrent.Task;

public class TestTask2 implements Task
{
    private final String message;
    private final int delay_in_millis;
    
    
    public TestTask2(String message, int delay_in_millis)
    {
        this.message = message;
        this.delay_in_millis = delay_in_millis;
    }
    
    public Iterable<Task> call()
    {
        System.out.println("This is a TestTask2 executing " + this.message);
        try
        {
            Thread.sleep( this.delay_in_millis );
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
        
        // A null result makes PipelineStage's collector notify the waiting party at once instead
        // of forwarding anything.
        return null;
    }
    
    @Override public int hashCode(  )
    {
        return 13*this.message.hashCode(  ) + super.hashCode(  );
    }
}
