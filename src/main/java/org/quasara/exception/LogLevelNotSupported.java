/*
 * Exception signalling an unsupported log level, optionally wrapping the exception that caused it.
 */
package org.quasara.exception;

public class LogLevelNotSupported extends LstoreException
{
	private static final long	serialVersionUID	= -190037531232177448L;

	public LogLevelNotSupported( Exception e )
	{
		super( e );
	}

	public LogLevelNotSupported( )
	{
		super( );
	}
}
