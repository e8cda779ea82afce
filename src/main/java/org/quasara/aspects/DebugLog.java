/*
 * Marks console output outside approved classes. Any println call elsewhere raises a compile-time
 * warning, not an error, that points to the DebugLog aspect or Log. No advice in this aspect uses
 * its pointcuts, so the warning is its only effect.
 */
package org.quasara.aspects;

import org.aspectj.internal.lang.annotation.ajcDeclareEoW;
import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
@ajcPrivileged
public class DebugLog
	{
		@Pointcut ( value = "(call(void printStackTrace(..)) && (!within(org.quasara.aspects.DebugLog) && !within(org.quasara.aspects.TraceLogin)))"
		)
		public void stacktraces () { }

		/**
		 * printStackTrace calls are left out through stacktraces(), as are the listed classes and
		 * test packages.
		 */
		@Pointcut ( value = "(call(void println(..)) && (!stacktraces() && (!within(org.quasara.aspects.DebugLog) && (!within(org.quasara.aspects.TraceLogin) && (!within(org.quasara.corba.CorbaServer) && (!within(org.quasara..test..*) && !within(org.quasara.util.Display)))))))"
		)
		public void printlines () { }

		@ajcDeclareEoW ( pointcut = "printlines()" , message = "Use the DebugLog aspect or org.quasara.util.Log to capture debugging info" , isError = false
		)
		void declareEowWarning () { }

		@Pointcut ( value = "(call(public * test.*.*(..)) && !within(org.quasara.aspects.DebugLog))"
		)
		public void publicCall () { }

		@Pointcut ( value = "(execution(* getStoreForChordNode(java.lang.String)) && args(dbName))"
		)
		public void berkeley ( String dbName ) { }
	}
