/*
 * Decides for each item whether a filter such as PredicatedIterator keeps it.
 */
package org.quasara.util;

public interface Predicate<T> {
	public boolean isIncluded(T item);	
}
