/*
 * Exception signalling a bad path, carrying no message or cause.
 */
package org.quasara.exception;

public class BadPathException extends LstoreException
{
	private static final long	serialVersionUID	= 7701191823773830736L;

  public BadPathException( )
  {
    super( );
  }
}
