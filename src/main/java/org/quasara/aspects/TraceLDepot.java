/*
 * An around-advice aspect that intercepts any getTransaction method returning Transaction under
 * org.quasara.ldepot and simply proceeds with the original call, returning its result unchanged.
 * The static initializer creates the single aspect instance; if that fails, the cause is stored
 * and aspectOf reports it in a NoAspectBoundException. Any Throwable from the intercepted method
 * is rethrown as is, checked ones included, without being wrapped.
 */
package org.quasara.aspects;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;
import org.quasara.net.Transaction;

@Aspect()
public class TraceLDepot {

	/**
	 * Matches execution of any getTransaction method returning Transaction in org.quasara.ldepot or
	 * any of its subpackages.
	 */
	@Pointcut(value="execution(org.quasara.net.Transaction org.quasara.ldepot..getTransaction(..))", argNames="")
	public void getTransaction(){}

	@Around(value="getTransaction()", argNames="ajc_aroundClosure")
	public Transaction aroundGetTransaction(final AroundClosure ajc_aroundClosure) {
		try {
			return proceedAroundGetTransaction(ajc_aroundClosure);
		} catch (Throwable undeclared) {
			// rethrow never returns normally; the throw keyword here only lets the method end
			// without a return statement.
			throw rethrow(undeclared);
		}

	}
	/**
	 * @see org.quasara.aspects.TraceLDepot#aroundGetTransaction(AroundClosure ajc_aroundClosure)
	 */
	public static Transaction proceedAroundGetTransaction(final AroundClosure ajc_aroundClosure) throws Throwable {
		// Runs the intercepted method with an empty argument array and casts whatever it returns
		// to Transaction.
		return ((Transaction)ajc_aroundClosure.run(new Object[] {}));
	}

	/**
	 * Aspect declaration
	 */
	public static org.quasara.aspects.TraceLDepot ajc$perSingletonInstance;
	private static Throwable ajc$initFailureCause;

	static {
		try {
			ajc$postClinit();
		} catch (Throwable thr) {
			ajc$initFailureCause = thr;
		}
	}

	public static org.quasara.aspects.TraceLDepot aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"org_quasara_aspects_TraceLDepot",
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
		ajc$perSingletonInstance=new org.quasara.aspects.TraceLDepot();
	}

	// Rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown unchanged
		// whatever its type.
		throw (T) thrown;
	}
}
