package org.quasara.util.concurrent;

import java.util.concurrent.Callable;

/**
 * This interface represents one stage of a pipeline.  This class should interface with
 * the {@link PipelineStage} class.  This interface allows chaining of calls to other threads
 * for future processing.
 *
 */
public interface Task extends Callable<Iterable<Task>>
{
    /**
     * This is the defined functionality for this task, or the code that gets executed
     * once this task is submitted for execution in the pipeline.
     */
    public Iterable<Task> call();
}
