/*
 * Base for serializable file identifiers; each subclass defines ordering against arbitrary
 * objects.
 */
package org.quasara.util;

import java.io.Serializable;

public abstract class FileID implements Serializable, Comparable{
	private static final long serialVersionUID = -1425136177304577440L;
	
	public abstract int compareTo(Object that);
}
