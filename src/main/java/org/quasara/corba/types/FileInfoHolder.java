/*
 * Wraps a FileInfo as a CORBA Streamable so it can be passed by holder, with type, read and write
 * all handed to FileInfoHelper.
 */
package org.quasara.corba.types;

import org.omg.CORBA.portable.Streamable;

 final public class FileInfoHolder implements Streamable{
	public FileInfo value;

	public FileInfoHolder() {}
	public FileInfoHolder(FileInfo initial) { value = initial; }

	public org.omg.CORBA.TypeCode _type() { return FileInfoHelper.type(); }
	public void _read(org.omg.CORBA.portable.InputStream _in) { value = FileInfoHelper.read(_in); }
	public void _write(org.omg.CORBA.portable.OutputStream _out) { FileInfoHelper.write(_out,value); }
}
