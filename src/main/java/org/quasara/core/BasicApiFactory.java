package org.quasara.core;

/**
 *  This interface provides methods to get some lstore api
 *
 */
public interface BasicApiFactory {
	/** get the {@link Namespace} back end */
	public Namespace getNamespace();
	/** get the {@link Storage} back end */
	public Storage getStorage();

}
