/*
 * Wraps a String array as a CORBA Streamable. Its TypeCode and wire format come entirely from
 * StringVectorHelper, so reading and writing follow that helper's encoding.
 */
package org.quasara.corba.types;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class StringVectorHolder implements Streamable{
	public String[] value;

	public StringVectorHolder() {}
	public StringVectorHolder(String[] initial) { value = initial; }

	public TypeCode _type() {
		return StringVectorHelper.type();
	}

	public void _read(InputStream in) {
		value = StringVectorHelper.read(in);
	}

	public void _write(OutputStream out) {
		StringVectorHelper.write(out,value);
	}
}
