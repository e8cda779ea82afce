/*
 * Wraps one value of any type and returns it unchanged.
 */
package org.quasara.ibp;

public class MoverType<Type> {
	Type t;
	public MoverType(Type t)
	{
		this.t = t;
	}
	
	public Type getType()
	{
		return t;
	}
}
