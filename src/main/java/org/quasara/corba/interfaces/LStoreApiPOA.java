/*
 * Server-side skeleton that turns incoming CORBA requests into calls on the abstract store
 * operations. A static table maps each operation name to a case number. _invoke looks the name up,
 * reads the arguments from the request stream in declared order, creates the reply and calls the
 * matching operation. It then writes the result, plus the session ID for initialLogin. Subclasses
 * such as the tie supply the operation bodies, and _this obtains a typed reference to the servant
 * through the helper's narrow.
 */
package org.quasara.corba.interfaces;

import java.util.Hashtable;

import org.quasara.corba.types.DataHelper;
import org.quasara.corba.types.FileInfo;
import org.quasara.corba.types.FileInfoHelper;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class LStoreApiPOA 
	extends Servant
	implements InvokeHandler, LStoreApiOperations
{

    /**
     * Maps operation names to the case numbers of _invoke's switch. The numbers 0 through 29 are
     * each used once, and each needs a matching case, or the request gets a null reply stream.
     */
    private static final Hashtable m_opsHash = new Hashtable();
    static {
        m_opsHash.put ( "removeUser", Integer.valueOf(0));
        m_opsHash.put ( "logout", Integer.valueOf(1));
        m_opsHash.put ( "addUser", Integer.valueOf(2));
        m_opsHash.put ( "addUserAttributeToList", Integer.valueOf(3));
        m_opsHash.put ( "grantPermissions", Integer.valueOf(4));
        m_opsHash.put ( "trim", Integer.valueOf(5));
        m_opsHash.put ( "getFSSnapshot", Integer.valueOf(6));
        m_opsHash.put ( "getExnode", Integer.valueOf(7));
        m_opsHash.put ( "addProtectedObjectAttribute", Integer.valueOf(8));
        m_opsHash.put ( "mkDir", Integer.valueOf(9));
        m_opsHash.put ( "ls", Integer.valueOf(10));
        m_opsHash.put ( "addPOAFile", Integer.valueOf(11));
        m_opsHash.put ( "addUserAttribute", Integer.valueOf(12));
        m_opsHash.put ( "login", Integer.valueOf(13));
        m_opsHash.put ( "sendCompletedUpload", Integer.valueOf(14));
        m_opsHash.put ( "removePermission", Integer.valueOf(15));
        m_opsHash.put ( "removePOAFile", Integer.valueOf(16));
        m_opsHash.put ( "changePwd", Integer.valueOf(17));
        m_opsHash.put ( "addPermission", Integer.valueOf(18));
        m_opsHash.put ( "stat", Integer.valueOf(19));
        m_opsHash.put ( "removeUserAttributeFromList", Integer.valueOf(20));
        m_opsHash.put ( "delete", Integer.valueOf(21));
        m_opsHash.put ( "removeUserAttribute", Integer.valueOf(22));
        m_opsHash.put ( "getWriteCapabilities", Integer.valueOf(23));
        m_opsHash.put ( "remoteCopy", Integer.valueOf(24));
        m_opsHash.put ( "initializeFileSystem", Integer.valueOf(25));
        m_opsHash.put ( "getDepotList", Integer.valueOf(26));
        m_opsHash.put ( "putExnode", Integer.valueOf(27));
        m_opsHash.put ( "removeProtectedObjectAttribute", Integer.valueOf(28));
        m_opsHash.put ( "initialLogin", Integer.valueOf(29));
	}
	/**
	 * Repository IDs reported by _all_interfaces; the single entry must stay equal to
	 * LStoreApiHelper.id().
	 */
	private String[] ids = {"IDL:org/quasara/corba/interfaces/LStoreApi:1.0"};
    /**
     * Gets a reference for this servant via _this_object and narrows it through the helper, which
     * raises BAD_PARAM if the type check fails.
     */
    public LStoreApi _this() 
    {
        return LStoreApiHelper.narrow(_this_object());
    }
    /**
     * Same as _this, but the servant is first associated with the given ORB.
     */
    public LStoreApi _this(ORB orb) 
    {
        return LStoreApiHelper.narrow(_this_object(orb));
    }
    /**
     * Called by the ORB for every request on this servant. Returns the reply stream that goes back
     * to the caller, holding the result and, for initialLogin, the session ID.
     */
    public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
        throws SystemException
    {
        OutputStream _out = null;
        // quick lookup of operation
    Integer opsIndex = (Integer)m_opsHash.get ( method );
	// A name missing from the table, meaning an operation this skeleton does not know, is rejected
	// with BAD_OPERATION before any argument is read.
	if ( null == opsIndex ) {
		throw new BAD_OPERATION(method + " not found");
	}

	// Each case reads its arguments in the exact order and CDR types the caller wrote them. The
	// stream is sequential, so one mismatch would misread every later value.
	switch ( opsIndex.intValue() )
	{
	case 0: // removeUser
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		// The reply stream is created only after all arguments are read and before the operation
		// runs; the result is then written to it.
		_out = handler.createReply();
		boolean _rs=removeUser(_arg0,_arg1);
		_out.write_boolean(_rs);
		break;
	} 

	case 1: // logout
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		_out = handler.createReply();
		boolean _rs=logout(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 2: // addUser
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=addUser(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 3: // addUserAttributeToList
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		_out = handler.createReply();
		boolean _rs=addUserAttributeToList(_arg0,_arg1);
		_out.write_boolean(_rs);
		break;
	} 

	case 4: // grantPermissions
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=grantPermissions(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 5: // trim
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		_out = handler.createReply();
		boolean _rs=trim(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 6: // getFSSnapshot
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		_out = handler.createReply();
		String _rs=getFSSnapshot(_arg0,_arg1);
		_out.write_string(_rs);
		break;
	} 

	case 7: // getExnode
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		// getFSSnapshot and getExnode are the only operations returning strings, written with
		// write_string.
		String _rs=getExnode(_arg0,_arg1,_arg2);
		_out.write_string(_rs);
		break;
	} 

	case 8: // addProtectedObjectAttribute
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		_out = handler.createReply();
		boolean _rs=addProtectedObjectAttribute(_arg0,_arg1);
		_out.write_boolean(_rs);
		break;
	} 

	case 9: // mkDir
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=mkDir(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 10: // ls
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		_out = handler.createReply();
		byte[] _rs=ls(_arg0,_arg1);
		// Byte-array results are marshalled with DataHelper, the same helper that reads the
		// byte-array arguments of login and initialLogin.
		DataHelper.write(_out,_rs);
		break;
	} 

	case 11: // addPOAFile
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=addPOAFile(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 12: // addUserAttribute
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=addUserAttribute(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 13: // login
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		// The signed message arrives as a byte sequence read by DataHelper, after the three
		// strings.
		byte[] _arg3=DataHelper.read(_input);
		_out = handler.createReply();
		boolean _rs=login(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 14: // sendCompletedUpload
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		// A CDR long is 32 bits, so read_long fills a Java int. Duration comes before redundancy
		// level, matching the operation's parameter order.
		int _arg2=_input.read_long();
		int _arg3=_input.read_long();
		byte[] _arg4=DataHelper.read(_input);
		String _arg5=_input.read_string();
		String _arg6=_input.read_string();
		_out = handler.createReply();
		boolean _rs=sendCompletedUpload(_arg0,_arg1,_arg2,_arg3,_arg4,_arg5,_arg6);
		_out.write_boolean(_rs);
		break;
	} 

	case 15: // removePermission
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		_out = handler.createReply();
		boolean _rs=removePermission(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 16: // removePOAFile
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=removePOAFile(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 17: // changePwd
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		_out = handler.createReply();
		boolean _rs=changePwd(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 18: // addPermission
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		_out = handler.createReply();
		boolean _rs=addPermission(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 19: // stat
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		byte[] _rs=stat(_arg0,_arg1,_arg2);
		DataHelper.write(_out,_rs);
		break;
	} 

	case 20: // removeUserAttributeFromList
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		_out = handler.createReply();
		boolean _rs=removeUserAttributeFromList(_arg0,_arg1);
		_out.write_boolean(_rs);
		break;
	} 

	case 21: // delete
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		// The recursive flag is the fourth argument, read as a CDR boolean.
		boolean _arg3=_input.read_boolean();
		_out = handler.createReply();
		boolean _rs=delete(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 22: // removeUserAttribute
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		_out = handler.createReply();
		boolean _rs=removeUserAttribute(_arg0,_arg1,_arg2);
		_out.write_boolean(_rs);
		break;
	} 

	case 23: // getWriteCapabilities
	{
		String _arg0=_input.read_string();
		// The file length is read as a CDR long long into a Java long, the only 64-bit argument. A
		// 32-bit read here would shift every later field.
		long _arg1=_input.read_longlong();
		int _arg2=_input.read_long();
		int _arg3=_input.read_long();
		int _arg4=_input.read_long();
		int _arg5=_input.read_long();
		String _arg6=_input.read_string();
		_out = handler.createReply();
		FileInfo _rs=getWriteCapabilities(_arg0,_arg1,_arg2,_arg3,_arg4,_arg5,_arg6);
		// FileInfo is a structured type, so it is marshalled by its own helper rather than a
		// primitive write.
		FileInfoHelper.write(_out,_rs);
		break;
	} 

	case 24: // remoteCopy
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		// Four 32-bit ints follow the four path strings: duration in seconds, redundancy level,
		// depot count and block size, in that order.
		int _arg4=_input.read_long();
		int _arg5=_input.read_long();
		int _arg6=_input.read_long();
		int _arg7=_input.read_long();
		// The last three strings are the login ID, the destination LUN ID and the source LUN ID.
		// All are strings, so reading them in a different order would pass silently with values
		// landing in the wrong parameters.
		String _arg8=_input.read_string();
		String _arg9=_input.read_string();
		String _arg10=_input.read_string();
		_out = handler.createReply();
		boolean _rs=remoteCopy(_arg0,_arg1,_arg2,_arg3,_arg4,_arg5,_arg6,_arg7,_arg8,_arg9,_arg10);
		_out.write_boolean(_rs);
		break;
	} 

	case 25: // initializeFileSystem
	{
		String _arg0=_input.read_string();
		_out = handler.createReply();
		boolean _rs=initializeFileSystem(_arg0);
		_out.write_boolean(_rs);
		break;
	} 

	case 26: // getDepotList
	{
		String _arg0=_input.read_string();
		_out = handler.createReply();
		byte[] _rs=getDepotList(_arg0);
		DataHelper.write(_out,_rs);
		break;
	} 

	case 27: // putExnode
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		String _arg3=_input.read_string();
		_out = handler.createReply();
		boolean _rs=putExnode(_arg0,_arg1,_arg2,_arg3);
		_out.write_boolean(_rs);
		break;
	} 

	case 28: // removeProtectedObjectAttribute
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		_out = handler.createReply();
		boolean _rs=removeProtectedObjectAttribute(_arg0,_arg1);
		_out.write_boolean(_rs);
		break;
	} 

	case 29: // initialLogin
	{
		String _arg0=_input.read_string();
		String _arg1=_input.read_string();
		String _arg2=_input.read_string();
		byte[] _arg3=DataHelper.read(_input);
		// initialLogin has an out parameter, so the skeleton creates an empty StringHolder for the
		// servant to fill; nothing is read from the request for it.
		StringHolder _arg4 = new StringHolder();
		_out = handler.createReply();
		boolean _rs=initialLogin(_arg0,_arg1,_arg2,_arg3,_arg4);
		_out.write_boolean(_rs);
		// The session ID is written after the boolean result, the order in which out values follow
		// the return value in a CORBA reply.
		_out.write_string(_arg4.value);
		break;
	} 

		// Unreachable while every table entry has a case. If it were reached, _out would stay null
		// and null would be returned.
		default:
			break;
		}
		return _out;
    }
    /**
     * Returns the same one-element ID array for every POA and object ID, so every object of this
     * servant reports the LStoreApi interface.
     */
    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
        return ids;
    }
}
