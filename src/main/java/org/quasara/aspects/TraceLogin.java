/*
 * A singleton aspect with no advice of its own: the static initializer creates its one instance,
 * and aspectOf returns it or, if creation failed, throws NoAspectBoundException carrying the
 * recorded cause. hasAspect reports whether that instance exists.
 */
package org.quasara.aspects;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

@Aspect  
@ajcPrivileged  
public class TraceLogin {  

	/**
	 * Aspect declaration
	 */
	public static org.quasara.aspects.TraceLogin ajc$perSingletonInstance;
	private static Throwable ajc$initFailureCause;

	static {
		try {
			ajc$postClinit();
		} catch (Throwable thr) {
			ajc$initFailureCause = thr;
		}
	}

	public static org.quasara.aspects.TraceLogin aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"org_quasara_aspects_TraceLogin",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null)
			return true;
		return false;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance=new org.quasara.aspects.TraceLogin();
	}	
}
