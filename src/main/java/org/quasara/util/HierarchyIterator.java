/*
 * Walks a Composite tree depth-first, returning each container after its contents and the root
 * last. A nested container gets its own HierarchyIterator, which is drained before the parent's
 * iterator advances. hasNext stays true until the root is returned.
 */
package org.quasara.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class HierarchyIterator<A extends Composite<A>> implements Iterator<A> {

    private final A top;
    private boolean reachedTop=false;
    private Iterator <A> currentIterator=null;
    private Iterator <A> recursiveIterator = null;

    public HierarchyIterator(A root) {
        top = root;
	if(top.isContainer())
	    currentIterator = top.iterator();
    }
    
    public boolean hasNext() {
	return !reachedTop;
    }

    public A next() {
	if(!hasNext()) throw new NoSuchElementException();

	if (recursiveIterator != null) {
	    if (recursiveIterator.hasNext()) {
		return recursiveIterator.next();
	    } else recursiveIterator = null;
	}
	if (currentIterator != null) {
	    if (currentIterator.hasNext()) {
		A thisElement = currentIterator.next();
		if (thisElement.isContainer()) {
		    recursiveIterator = new HierarchyIterator<A>(thisElement);
		    // For root a holding b and container c, where c holds d, the order is b, d, c, a.
		    return recursiveIterator.next();
		} else return thisElement;
	    } else currentIterator = null;
	}
	reachedTop = true;
	return top;
    }

    public void remove() {
	
    }

}
