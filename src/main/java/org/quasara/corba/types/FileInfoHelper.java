/*
 * Marshals FileInfo as a CORBA struct. The allocations bytes go first, as DataHelper's
 * length-prefixed octet sequence, and numberOfDepots follows as a long. read must take the fields
 * back in that same order. type() builds a struct TypeCode once and caches it, and its first
 * member reuses DataHelper's alias type. insert and extract carry the struct through an Any.
 */
package org.quasara.corba.types;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

final public class FileInfoHelper {
  private static TypeCode _type = null;
  public static TypeCode type() {
    if (_type == null)
    {
        _type = ORB.init().create_struct_tc(FileInfoHelper.id(),"FileInfo",
           		new StructMember[] { 
				new StructMember("allocations",DataHelper.type(),null),
				new StructMember("numberOfDepots",ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_long)),null)
				});    }
    return _type;
  }

  public static void insert(Any a, FileInfo s) {
    a.type(type());
    write(a.create_output_stream(), s);
  }
  public static FileInfo extract(Any a) { return read(a.create_input_stream()); }


	public static String id() {
		return "IDL:org/quasara/corba/types/FileInfo:1.0";
	}

  public static FileInfo read(InputStream in) {
    FileInfo result = new FileInfo();
    result.allocations = DataHelper.read(in);
    result.numberOfDepots = in.read_long();
    return result;
  }

  public static void write(OutputStream _out, FileInfo s) {
    DataHelper.write(_out, s.allocations);
    _out.write_long(s.numberOfDepots);
  }
}
