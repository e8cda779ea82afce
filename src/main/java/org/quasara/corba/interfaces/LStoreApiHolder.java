/*
 * Carries an LStoreApi reference so it can travel as an out or inout parameter. Typecode, reading
 * and writing are all delegated to the helper, and _read replaces value with the narrowed
 * reference from the stream.
 */
package org.quasara.corba.interfaces;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class LStoreApiHolder
    implements Streamable
{
    public org.quasara.corba.interfaces.LStoreApi value;

    public LStoreApiHolder(){}

    public LStoreApiHolder(org.quasara.corba.interfaces.LStoreApi init){
          value = init;
    }

    public TypeCode _type(){
          return LStoreApiHelper.type();
    }

    public void _read(InputStream in){
          value = LStoreApiHelper.read(in);
    }

    public void _write(OutputStream _out){
          LStoreApiHelper.write(_out,value);
    }
}
