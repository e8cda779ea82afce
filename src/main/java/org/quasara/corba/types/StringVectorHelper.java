/*
 * Marshals a string array as an IDL sequence: a 32-bit count followed by each string. A TypeCode,
 * built on first use, lets the same array be placed into and taken out of an Any.
 */
package org.quasara.corba.types;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Static helpers that marshal the IDL type StringVector, an unbounded string sequence carried as
 * String[].
 */
final public class StringVectorHelper {

	/**
	 * Cached after the first call to type.
	 */
	private static TypeCode _type = null;

	public static void insert(Any a, String[] s) {
		a.type(type());
		write(a.create_output_stream(), s);
	}

	public static String[] extract(Any a) { return read(a.create_input_stream()); }

	public static TypeCode type() {
		if (_type == null) {
			// A sequence bound of 0 means the sequence is unbounded.
			_type = ORB.init().create_alias_tc(id(), "StringVector", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_string))));
		}
		return _type;
	}

	public static String id() {
		return "IDL:org/quasara/corba/types/StringVector:1.0";
	}

	public static String[] read(InputStream _in) {
		int _l_result0 = _in.read_long();
		// A negative count is rejected as MARSHAL before it can reach the array allocation.
		if (_l_result0 < 0) throw new MARSHAL("Negative sequence length " + _l_result0);
		String[] _result = new String[_l_result0];
		for (int i = 0; i < _l_result0; i++) {
			_result[i] = _in.read_string();
		}
		return _result;
	}

	public static void write(OutputStream _out, String[] _s) {
		// The count goes first so that read can size its array before reading any string.
		_out.write_long(_s.length);
		for (int i = 0; i < _s.length; i++) {
			_out.write_string(_s[i]);
		}
	}

}
