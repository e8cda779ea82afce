/*
 * Converts between plain CORBA object references and the LStoreApi type for Any values, typecodes
 * and CDR streams. Reading and extracting both pass the raw reference through narrow. Narrow
 * returns objects that are already LStoreApi unchanged and wraps other references in a fresh stub
 * that shares the original delegate. The repository ID returned by id must stay equal to the
 * literal tested in narrow.
 */
package org.quasara.corba.interfaces;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class LStoreApiHelper {

    public static void insert(Any a, LStoreApi that){
          a.insert_Object(that);
    }

    public static LStoreApi extract(Any a){
          return narrow(a.extract_Object());
    }

    public static TypeCode type(){
        return ORB.init().create_interface_tc(id() ,"LStoreApi");
    }

    public static String id(){
        return "IDL:org/quasara/corba/interfaces/LStoreApi:1.0";
    }

    public static LStoreApi read(InputStream in){
        return narrow(in.read_Object(_LStoreApiStub.class));
    }

    public static void write(OutputStream _out, LStoreApi obj){
        _out.write_Object(obj);
    }

    /**
     * Null passes through as null. An object that fails the _is_a type check raises BAD_PARAM
     * instead of being wrapped.
     */
    public static LStoreApi narrow(org.omg.CORBA.Object obj){
        if (obj == null)
            return null;
        else if (obj instanceof LStoreApi)
            return (LStoreApi)obj;
        else if (obj._is_a("IDL:org/quasara/corba/interfaces/LStoreApi:1.0")) {
            _LStoreApiStub stub = new _LStoreApiStub();
            stub._set_delegate(((ObjectImpl)obj)._get_delegate());
            return stub;
        }
        else throw new BAD_PARAM("Narrow failed");

    }

    /**
     * Skips the _is_a check, so any reference that is not already an LStoreApi is wrapped without
     * verification. That reference must be an ObjectImpl for the cast to succeed.
     */
    public static LStoreApi unchecked_narrow(org.omg.CORBA.Object obj){
        if (obj == null) return null;
        else if (obj instanceof LStoreApi) return (LStoreApi)obj;
        else {
            _LStoreApiStub stub = new _LStoreApiStub();
            stub._set_delegate(((ObjectImpl)obj)._get_delegate());
             return stub;
        }
    }

};
