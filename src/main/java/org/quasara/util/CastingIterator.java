/*
 * Adapts an iterator of S into an iterator of subtype T by casting each element, unchecked, in
 * next.
 */
package org.quasara.util;

import java.util.Iterator;

public class CastingIterator<S,T extends S> implements Iterator<T> {

	private Iterator<S> ite;

	public CastingIterator(Iterator<S> it)
	{
		ite=it;
	}
	
	public boolean hasNext()
	{
		return(ite.hasNext());
	}
	
	@SuppressWarnings("unchecked")
	public T next()
	{
		return((T)(ite.next()));
	}

	
	public void remove()
	{
		ite.remove();
	}
	
}
