package org.quasara.util;

import java.util.Iterator;

/**
 * Wraps an Iterator in an Iterable that always returns that Iterator.
 */
public class WrappingIterable<T> implements Iterable<T>
{
    final private Iterator<T> iterator;

    public WrappingIterable( Iterator<T> iterator )
    {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator()
    {
        return this.iterator;
    }
}
