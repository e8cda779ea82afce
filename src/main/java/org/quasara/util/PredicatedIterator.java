/*
 * Filters another iterator, yielding only the items the predicate accepts. hasNext looks ahead: it
 * consumes base items until one passes, parks it in current and sets currentIsNext. next then
 * hands over that parked item. When hasNext was not called first, next runs the same search
 * itself.
 */
package org.quasara.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PredicatedIterator<X> implements Iterator<X> {
	private X current;
	private boolean currentIsNext = false;
	
	private Iterator<X> iterator;
	private Predicate<X> predicate;
	
	public PredicatedIterator(Iterator<X> baseIterator, Predicate<X> predicate)
	{
		this.iterator = baseIterator;
		this.predicate = predicate;
	}
	
	@Override
	public boolean hasNext() {
		if (currentIsNext)
			return true;
		if (!iterator.hasNext())
			return false;
		
		current = iterator.next();
		while(!predicate.isIncluded(current)) {
			if (!iterator.hasNext()) {
				currentIsNext = false;
				return false;
			}
			
			current = iterator.next();
		}
		
		currentIsNext = true;
		return true;
	}

	@Override
	public X next() {
		if (currentIsNext)
		{
			currentIsNext = false;
			return current;
		}

		current = iterator.next();
		while(!predicate.isIncluded(current)) {
			// If the base runs out with no accepted item left, NoSuchElementException is thrown;
			// if the base is already empty, its own next throws.
			if (!iterator.hasNext())
				throw new NoSuchElementException();
			
			current = iterator.next();
		}
		
		return current;
	}

	@Override
	public void remove() {
		// Once hasNext has parked an item, the base has moved past the last item returned, so its
		// remove would delete the wrong item.
		if (currentIsNext)
			throw new UnsupportedOperationException();
		
		iterator.remove();
	}

}
