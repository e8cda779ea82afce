/*
 * Wraps a byte-array value as a CORBA Streamable and hands its TypeCode, reading and writing to
 * DataHelper.
 */
package org.quasara.corba.types;

final public class DataHolder implements org.omg.CORBA.portable.Streamable{
	public byte[] value;

	public DataHolder() {}
	public DataHolder(byte[] initial) { value = initial; }

	public org.omg.CORBA.TypeCode _type() { return DataHelper.type(); }
	public void _read(org.omg.CORBA.portable.InputStream in) { value = DataHelper.read(in); }
	public void _write(org.omg.CORBA.portable.OutputStream out) { DataHelper.write(out, value); }
}
