/*
 * Builds the single-line text requests sent to an IBP depot. Each static method joins its fields
 * with single spaces in a fixed order and ends the line with the value passed to terminator,
 * followed by a newline. Most requests start with a protocol version and a command code from
 * IbpProtocol, and the four manage variants share the prefix built by getManageRequest. A few
 * methods build bare lines of numbers with no version or command. No state is kept, so the methods
 * can be called in any order and from any thread.
 */
package org.quasara.ibp;

import edu.utk.cs.loci.ibp.Capability;

import java.util.Date;

public class IbpRequests {
	/**
	 * Placed between every pair of fields; changing it changes the wire format of every request
	 * built here.
	 */
	private static final String separator = " ";
	/**
	 * Ends each request line and is appended only through terminator, so each request ends with
	 * exactly one newline.
	 */
	private static final String terminator = "\n";
	
	/**
	 * Uses protocol IBPv031, which has no resource field. The field order is reliability, type,
	 * duration and size, then the timeout; for example, size 1024 with timeout 30 makes the line
	 * end in "1024 30\n".
	 */
	public static String getAllocateRequest(int timeout, 
			long size, IbpAttributes attributes) {
		StringBuilder res = new StringBuilder();
		res.append(IbpProtocol.IBPv031).append(separator);
		res.append(IbpProtocol.IBP_ALLOCATE).append(separator);
		res.append(attributes.getReliability().getValue()).append(separator);
		res.append(attributes.getType().getValue()).append(separator);
		res.append(attributes.getDuration()).append(separator);
		res.append(size).append(separator);
		res.append(terminator(timeout));
		return res.toString();
	}
	
	/**
	 * Uses protocol IBPv040 and inserts resource_id right after the command. The remaining fields
	 * match the other overload.
	 */
	public static String getAllocateRequest(int timeout, int resource_id,  
			long size, IbpAttributes attributes) {
		StringBuilder res = new StringBuilder();
		res.append(IbpProtocol.IBPv040).append(separator);
		res.append(IbpProtocol.IBP_ALLOCATE).append(separator);
		res.append(resource_id).append(separator);
		res.append(attributes.getReliability().getValue()).append(separator);
		res.append(attributes.getType().getValue()).append(separator);
		res.append(attributes.getDuration()).append(separator);
		res.append(size).append(separator);
		res.append(terminator(timeout));
		return res.toString();
	}
	
	/**
	 * Fields follow the command as key, WRM key, size, then the timeout.
	 */
	public static String getStoreRequest(String key, String wrm_key, long size, int timeout) {
		StringBuilder res = new StringBuilder();
		res.append(IbpProtocol.IBPv031).append(separator);
		res.append(IbpProtocol.IBP_STORE).append(separator);
		res.append(key).append(separator);
		res.append(wrm_key).append(separator);
		res.append(size).append(separator);
		res.append(terminator(timeout));
		return res.toString();
	}	
	/**
	 * Unlike load, offset and size are int here. They are written offset first, then size.
	 */
	public static String getWriteRequest(String key, String wrm_key, int offset,
			int size, int timeout) {
		StringBuilder res = new StringBuilder();
		res.append(IbpProtocol.IBPv031).append(separator);
		res.append(IbpProtocol.IBP_WRITE).append(separator);
		res.append(key).append(separator);
		res.append(wrm_key).append(separator);
		res.append(offset).append(separator);
		res.append(size).append(separator);
		res.append(terminator(timeout));
		return res.toString();
	
	}
	/**
	 * The wire order is not the parameter order: readOffset is written before size, although it is
	 * passed after it.
	 */
	public static String getLoadRequest(String key, String wrm_key, 
									    int timeout, long size, long readOffset) {
		StringBuilder res = new StringBuilder();
		res.append(IbpProtocol.IBPv031).append(separator);
		res.append(IbpProtocol.IBP_LOAD).append(separator);
		res.append(key).append(separator);
		res.append(wrm_key).append(separator);
		res.append(readOffset).append(separator);
		res.append(size).append(separator);
		res.append(terminator(timeout));
		return res.toString();
	}
	/**
	 * The manage prefix is followed by key, type key, the IBP_INCR subcommand, capability type and
	 * timeout.
	 */
	public static String getManageRequestIncrement(String key, String type_key, 
			                          int capability_type, int timeout) {
		return new StringBuilder()
			.append(getManageRequest())
			.append(key).append(separator)
			.append(type_key).append(separator)
			.append(IbpProtocol.IBP_INCR).append(separator)
			.append(capability_type).append(separator)
			.append(terminator(timeout)).toString();
	}
	/**
	 * Same layout as the increment request, with IBP_DECR in the subcommand slot.
	 */
	public static String getManageRequestDecrement(String key, String type_key,
            int capability_type, int timeout) {
		return new StringBuilder()
        .append(getManageRequest())
        .append(key).append(separator)
        .append(type_key).append(separator)
        .append(IbpProtocol.IBP_DECR).append(separator)
        .append(capability_type).append(separator)
        .append(terminator(timeout)).toString();
	}
	/**
	 * Adds size, time and reliability after the capability type, before the timeout.
	 */
	public static String getManageRequestProbe(String key, String type_key, 
            int capability_type, long size, long time, int reliability, int timeout) {
		return new StringBuilder()
        .append(getManageRequest())
        .append(key).append(separator)
        .append(type_key).append(separator)
        .append(IbpProtocol.IBP_PROBE).append(separator)
        .append(capability_type).append(separator)
        .append(size).append(separator)
        .append(time).append(separator)
        .append(reliability).append(separator)
        .append(terminator(timeout)).toString();
	}
	/**
	 * Same layout as the probe request; only the IBP_CHNG subcommand differs.
	 */
	public static String getManageRequestChange(String key, String type_key, 
            int capability_type, long size, long time, int reliability, int timeout) {
		return new StringBuilder()
        .append(getManageRequest())
        .append(key).append(separator)
        .append(type_key).append(separator)
        .append(IbpProtocol.IBP_CHNG).append(separator)
        .append(capability_type).append(separator)
        .append(size).append(separator)
        .append(time).append(separator)
        .append(reliability).append(separator)
        .append(terminator(timeout)).toString();
	}
	/**
	 * Ends with a separator, so callers append the key directly with no extra space.
	 */
	private static String getManageRequest() {
		return  new StringBuilder()
		.append(IbpProtocol.IBPv031)
		.append(separator)
		.append(IbpProtocol.IBP_MANAGE)
		.append(separator).toString();
	}	
	/**
	 * Writes the value and then the newline; for example, terminator(30) gives "30\n". Some
	 * callers pass a duration, service, parameter count or data length here instead of a timeout.
	 */
	private static String terminator(int timeout) {
		return new StringBuilder().append(timeout).append(terminator).toString();
	}
	// source key, destination, source WRM key, offset, size,
	// source and target server sync, timeout, terminator
	public static final String getCopyRequest(final Capability source,
					final Capability destination,
                    final long offset, final long size, 
                    final IbpProtocol.IbpTimer sourceTimer,
                    final IbpProtocol.IbpTimer targetTimer) {
        // The destination is written whole through toString, while the source supplies only its
        // key and WRM key. The final timeout comes from targetTimer.clientTimeout, after both
        // timers' serverSync values.
        return new StringBuilder()
        .append(IbpProtocol.IBPv031)
        .append(separator)
        .append(IbpProtocol.IBP_SEND)
        .append(separator)
        .append(source.getKey())
        .append(separator)
        .append(destination.toString())
        .append(separator)
        .append(source.getWRMKey())
        .append(separator)
        .append(offset)
        .append(separator)
        .append(size)
        .append(separator)
        .append(sourceTimer.serverSync)
        .append(separator)
        .append(targetTimer.serverSync)
        .append(separator)
        .append(terminator(targetTimer.clientTimeout))
        .toString();
    }	

	
	public static String getMCopyRequest(String key, String target, 
			String typeKey, long offset, long size,  int sourceTimeout,
            String sServerSync, String sTimeout, String sTypes,
            String ports, int length, int service) {
		  // Each value is preceded by a flag token such as +s, +t, +f, +z or +i. The service
		  // argument fills the final slot. sServerSync, sTimeout, sTypes and ports are appended as
		  // given, with the following flag attached directly.
		  return new StringBuilder()
          .append(IbpProtocol.IBPv031)
          .append(separator)
          .append(IbpProtocol.IBP_MCOPY)
          .append(separator)
          .append("+s").append(separator)
          .append(key).append(separator)
          .append("+t").append(separator)
          .append(target).append("+k").append(separator)
          .append(typeKey).append(separator)
          .append("+f").append(separator)
          .append(offset).append(separator)
          .append("+z").append(separator)
          .append(size).append(separator)
          .append("+i").append(separator)
          .append(sourceTimeout).append(separator)
          .append(sServerSync).append(sTimeout).append("+o").append(separator)
          .append(sTypes).append("+p").append(separator)
          .append(ports).append("+n").append(separator)
          .append(length).append(separator)
          .append("+d").append(separator)
          .append(terminator(service))
          .toString();
	}
	/**
	 * Builds "0 6 <size>\n" with literal spaces; for example, size 512 gives "0 6 512\n".
	 */
	public static String getMCopyRequest(long size) {
		return (new StringBuilder())
					.append("0").append(" 6")
					.append(" ").append(size)
					.append("\n").toString();
	}
	// version, 4, command, password, timeout
	public static final String getStatusRequest(final int ibpVersion,
	        final int cmd, final String password,
	        final int timeout) {
		// The caller supplies the version as an int rather than using an IbpProtocol version
		// constant.
		return new StringBuilder()
				.append(ibpVersion)
				.append(separator)
				.append(IbpProtocol.IBP_STATUS)
				.append(separator)
				.append(cmd)
				.append(separator)
				.append(password)
				.append(separator)
				.append(terminator(timeout))
				.toString();
	}
	
	/**
	 * Only the numbers are written, with no version or command. The char ' ' matches separator;
	 * for example, (100, 50, 60) gives "100 50 60\n".
	 */
	public static String getStatusRequest(long stableStorage, long volStorage,int duration) {
		return new StringBuilder()
				.append(stableStorage)
				.append(' ')
				.append(volStorage)
				.append(' ')
				.append(terminator(duration))
				.toString();
	}	
	
	// version, 4, resource, command, password, timeout
	public static String getStatusRequest(int ibpVersion,int cmd,int res,
	        String password,int timeout){
	    StringBuilder temp  = new StringBuilder();
	    // res is written before cmd, even though the parameters list cmd first.
	    temp.append(ibpVersion)
	        .append(separator)
	        .append(IbpProtocol.IBP_STATUS)
	        .append(separator)
	        .append(res)
	        .append(separator)
	        .append(cmd)
	        .append(separator)
	        .append(password)
	        .append(separator)
	        .append(terminator(timeout));
	    // new String(temp) gives the same text as temp.toString().
	    return new String(temp);
	}

	public static String getTransferStatisticsRequest(final Date startTime, 
			final int timeout) {
		// Date gives milliseconds, and integer division truncates them to whole seconds; for
		// example, 1500 ms becomes 1.
		final long time = startTime.getTime()/1000;
		return new StringBuilder()
				.append(IbpProtocol.IBPv040)
				.append(separator)
				.append(IbpProtocol.IBP_STATUS)
				.append(separator)
				.append(IbpProtocol.IBP_ST_TRANSFER_DATA)
				.append(separator)
				.append(time)
				.append(separator)
				.append(terminator(timeout))
				.toString();
	}	
	
	// version, NFU command, opcode, number of parameters
	public static String getNfuRequest(int opcode,int nPara){
	    StringBuilder temp = new StringBuilder();
	    // nPara takes the final slot that other requests use for the timeout.
	    temp.append(IbpProtocol.IBPv040)
	        .append(separator)
	        .append(IbpProtocol.IBP_NFU)
	        .append(separator)
	        .append(opcode)
	        .append(separator)
	        .append(terminator(nPara));
	    return new String(temp);
	}
	
	public static String getNfuParaRequest(int ioType,int offset, int len,int dataLen){
	    StringBuilder temp = new StringBuilder();
	    // dataLen takes the final slot, followed by the newline.
	    temp.append(ioType)
	        .append(separator)
	        .append(offset)
	        .append(separator)
	        .append(len)
	        .append(separator)
	        .append(terminator(dataLen));
	    return new String(temp);
	}	

}
