/*
 * Gates every public perform method on BaseTransaction. When LStoreRequests.USE_SECURITY is set,
 * aroundPerform calls verifyAccess first and runs the transaction only if it returns true.
 * verifyAccess walks the transaction's recorded access attempts and asks the transaction's
 * authorizer about each one, using the login id, request type and file id. A denial or a caught
 * Exception yields a basic failure reply instead of the transaction's result.
 */
package org.quasara.aspects;

import java.util.Iterator;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;
import org.quasara.core.BaseTransaction;
import org.quasara.core.ObjectAccessAttempt;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;

@Aspect
@ajcPrivileged
public class CheckPermissionAspect
	{
		private boolean canAccessMembers ( String login , FileID dir )
			{

				// tmp should check namespace and session user
				// and see if this person can access the namespace
				return true ;

			}

		public boolean verifyAccess ( BaseTransaction transaction )
			{

				Iterator it = transaction.getObjectAccessRights ().iterator () ;
				// An empty attempt list passes outright, so a transaction that records no accesses
				// is always allowed.
				if ( !it.hasNext () ) return true ;
				// every recorded access attempt is checked
				try
					{
						while ( it.hasNext () )
							{
								ObjectAccessAttempt attempt = ( ObjectAccessAttempt ) it.next () ;
								Log.info ( new StringBuilder ().append ( "path  and request type is   :" ).append ( attempt.getFileID ().toString () ).append ( "   " ).append ( attempt.getRequestType () ).toString () ) ;
								if ( canAccessMembers ( transaction.getLoginId () , attempt.getDirectory () ) )
									{
									}
								// The first failed check denies the whole transaction, and later
								// attempts are neither checked nor logged.
								if ( !transaction.getAuthz ().checkPermissions ( transaction.getLoginId () , attempt.getRequestType () , attempt.getFileID () ) )
									{
										Log.info ( new StringBuilder ().append ( "Denying Access to user :" ).append ( transaction.getLoginId () ).append ( " and request :" ).append ( transaction.getRequestType () ).toString () ) ;
										return false ;
									}
							}
						Log.info ( new StringBuilder ().append ( "Given Access to user :" ).append ( transaction.getLoginId () ).append ( " and request :" ).append ( transaction.getRequestType () ).toString () ) ;
						return true ;
					} catch ( Exception ex )
					{
						ex.printStackTrace () ;
					}
				// Reached only when an exception escaped the loop, so an error during checking
				// counts as a denial.
				return false ;

			}

		@Around ( value = "(execution(public * org.quasara.core.BaseTransaction.perform(..)) && this(tran))"
		)
		public Object aroundPerform ( BaseTransaction tran,
		                              AroundClosure closura
		                            ) throws Throwable
			{

				try
					{
						if ( !LStoreRequests.USE_SECURITY )
							{
								return closura.run ( new Object[] { tran} ) ;
							} else if ( verifyAccess ( tran ) )
							{

								return closura.run ( new Object[] { tran} ) ;
							}
					} catch ( Exception ex )
					{
						ex.printStackTrace () ;
					}

				// Reached on denial, or when the check or the transaction throws an Exception; the
				// caller gets a failure reply rather than the exception.
				return LStoreRequests.createBasicReply ( false ) ;
			}

		/**
		 * aspectOf hands out this one instance, so every woven join point shares it.
		 */
		private static final CheckPermissionAspect ajc$perSingletonInstance = new CheckPermissionAspect () ;

		public static CheckPermissionAspect aspectOf ()
			{
				return ajc$perSingletonInstance ;
			}
	}
