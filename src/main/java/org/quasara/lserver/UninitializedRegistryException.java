/*
 * Checked exception carrying only a message, which is passed straight to Exception.
 */
package org.quasara.lserver;

public class UninitializedRegistryException
	extends
		Exception 
{
	private static final long serialVersionUID = 5972331621427792432L;

	public UninitializedRegistryException(String msg)
	{
		super(msg);
	}
	
}
