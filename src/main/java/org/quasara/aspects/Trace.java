/*
 * Traces client activity through Log.trace. Main methods of org.quasara.client classes log entry
 * and exit along with the elapsed milliseconds, and every other public Session method logs entry
 * and exit. The timing relies on the startTime and endTime fields across two advice calls, so
 * beforeMain must run before afterMain for the difference to mean anything.
 */
package org.quasara.aspects;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.quasara.util.Log;

@Aspect
@ajcPrivileged
public class Trace
	{

		/**
		 * Written by beforeMain and afterMain and held by the aspect instance, so overlapping main
		 * runs share the same pair.
		 */
		long startTime, endTime ;

		@Pointcut ( value = "execution(public * org.quasara.client.Session.*(..))"
		)
		void log () { }

		@Pointcut ( value = "execution(public * org.quasara.client.*.main(..))"
		)
		void first () { }

		/**
		 * Covers Session methods other than a main method, so a Session.main is not logged twice.
		 */
		@Pointcut ( value = "(log() && !first())"
		)
		void notfirst () { }

		@Before ( value = "first()"
		)
		public void beforeMain ( org.aspectj.lang.JoinPoint.StaticPart jp )
			{
				Log.trace ( new StringBuilder ().append ( "Before Main   " ).append ( jp.getSignature () ).toString () ) ;
				startTime = System.currentTimeMillis () ;

			}

		@After ( value = "first()"
		)
		public void afterMain ( org.aspectj.lang.JoinPoint.StaticPart jp )
			{
				Log.trace ( new StringBuilder ().append ( "After Main " ).append ( jp.getSignature () ).toString () ) ;
				endTime = System.currentTimeMillis () ;
				// For example, a start of 1000 and an end of 1250 log a difference of 250 ms.
				long timediff = endTime - startTime ;
				Log.trace ( new StringBuilder ().append ( "Time difference is " ).append ( timediff ).toString () ) ;
			}

		@Before ( value = "notfirst()"
		)
		public void beforeOther ( org.aspectj.lang.JoinPoint.StaticPart jp )
			{
				Log.trace ( new StringBuilder ().append ( "Before   " ).append ( jp.getSignature () ).toString () ) ;

			}

		@After ( value = "notfirst()"
		)
		public void afterOther ( org.aspectj.lang.JoinPoint.StaticPart jp )
			{
				Log.trace ( new StringBuilder ().append ( "After    " ).append ( jp.getSignature () ).toString () ) ;
			}
	}
