/*
 * Checked exception that the other exceptions here extend; it can optionally wrap a cause.
 */
package org.quasara.exception;

public class LstoreException extends Exception
{
	private static final long	serialVersionUID	= 3064040564137546311L;

	public LstoreException( Exception e )
	{
		super( e );
	}

	public LstoreException( )
	{
		super( );
	}
}
