/*
 * First-stage test job that prints its message, sleeps for the given delay, then returns two
 * TestTask2 follow-ups of 1000 ms each for the next stage.
 */
package org.quasara.util.test;

import java.util.LinkedList;
import java.util.List;

import org.quasara.util.concurrent.Task;

public class TestTask1 implements Task
{
    private final String message;
    private final int delay_in_millis;
    
    
    public TestTask1(String message, int delay_in_millis)
    {
        this.message = message;
        this.delay_in_millis = delay_in_millis;
    }
    
    private Task getNewTask(int count)
    {
        return new TestTask2("Secondary task " + count + " created for " 
            + this.message, 1000);
    }
    
    public Iterable<Task> call()
    {
        System.out.println("This is a test task executing " + this.message);
        try
        {
            Thread.sleep( this.delay_in_millis );
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
        List<Task> l = new LinkedList<Task>();
        // Runs for indices 1 and 2 only, giving exactly two follow-up tasks.
        for(int i = 1; i < 3; i++ )
        {
            l.add(getNewTask(i));
        }
        return l;
    }
    
    @Override public int hashCode(  )
    {
        // Mixes the message hash with Object's identity hash; equals is not overridden, so each
        // instance is a distinct map key.
        return 13*this.message.hashCode(  ) + super.hashCode(  );
    }
}
