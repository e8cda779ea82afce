/*
 * Remote reference type joining the store operations with CORBA object behaviour.
 */
package org.quasara.corba.interfaces;

import org.omg.CORBA.portable.IDLEntity;

public interface LStoreApi
	extends org.quasara.corba.interfaces.LStoreApiOperations, 
			org.omg.CORBA.Object, 
			IDLEntity
{
} // interface LStoreApi
