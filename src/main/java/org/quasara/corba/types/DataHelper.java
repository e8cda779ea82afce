/*
 * Marshals a CORBA sequence of octets, aliased as "Data", to and from Java byte arrays. write
 * sends the array length as a long and then the octets. read takes that length back, rejects
 * negative values and fills a buffer that grows as octets arrive. insert and extract pass the same
 * pair through an Any, which they tag with the TypeCode that type() builds once and caches.
 */
package org.quasara.corba.types;

import java.util.Arrays;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

final public class DataHelper {

	private static TypeCode _type = null;
	    
	public static void insert(Any a, byte[] s) {
		a.type(type());
		write(a.create_output_stream(), s);
	}

	public static byte[] extract(Any a) { return read(a.create_input_stream()); }

	public static TypeCode type() {
		if (_type == null) {
			_type = ORB.init().create_alias_tc(id(), "Data", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_octet))));
		}
		return _type;
	}

	public static String id() {
		return "IDL:org/quasara/corba/types/Data:1.0";
	}

	public static byte[] read(org.omg.CORBA.portable.InputStream _in) {
		byte[] _result;
		int _l_result0 = _in.read_long();
		if (_l_result0 < 0) throw new MARSHAL("Negative sequence length " + _l_result0);
	    try {
		    int x = _in.available();
		    // This check runs only when the stream reports a positive count, and an IOException
		    // from available() is ignored, so the check is then skipped.
		    if (x > 0 && _l_result0 > x) throw new MARSHAL("Sequence length too large. Only " + x + " available and trying to assign " + _l_result0);
	    }
	    catch(java.io.IOException e){}                   
		// the buffer grows with the octets actually read, so a declared length
		// that the stream cannot back is not allocated up front
		_result = new byte[Math.min(_l_result0, 8192)];
		int _offset = 0;
		while (_offset < _l_result0) {
			if (_offset == _result.length) {
				// Capacity doubles but never passes the declared length. For 20000 declared bytes
				// the buffer holds 8192, then 16384, then 20000.
				_result = Arrays.copyOf(_result, (int) Math.min((long) _l_result0, 2L * _result.length));
			}
			_in.read_octet_array(_result, _offset, _result.length - _offset);
			_offset = _result.length;
		}
		return _result;
	}

	public static void write(org.omg.CORBA.portable.OutputStream _out, byte[] _s) {
		_out.write_long(_s.length);
		_out.write_octet_array(_s, 0, _s.length);
	}

}
