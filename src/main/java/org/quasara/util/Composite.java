/*
 * A node that says whether it holds children, and yields them as A.
 */
package org.quasara.util;

import java.util.Iterator;

public interface Composite<A> {

	public boolean isContainer();
	
	public Iterator<A> iterator();
}
