/*
 * Constant header keys for Request objects. Request writes each attribute as key, colon and value
 * on its own CRLF-terminated line and reads them back the same way, so these strings are the wire
 * names both ends must share. Only the length key changes how a request is read; the others are
 * plain entries in the attribute map.
 */
package org.quasara.net;

public interface RequestAttributeNames{
    public static final String CHORD_RING_NAME = "chord_ring_name";



    public static final String ATTRIBUTE_STATUS = "error_status";
    public static final String ATTRIBUTE_ERROR = "error_message";
    public static final String ATTRIBUTE_USERNAME = "user";
    public static final String ATTRIBUTE_PASSWORD = "password";
    public static final String ATTRIBUTE_HOSTNAME = "hostname";
    public static final String ATTRIBUTE_PORT = "port";
    public static final String DESTINATION_FILE_PATH = "destination_path";
    public static final String DESTINATION_FILE_FILENAME = "destination_filename";
    public static final String SOURCE_FILE_PATH = "source_path";
    public static final String SOURCE_FILE_FILENAME = "source_filename";
    public static final String LIST_DIR_ATTRIBUTE_PATH = "path";
    /**
     * LIST_DIR_ATTRIBUTE_PATH, STAT_ATTRIBUTE_PATH, MKDIR_ATTRIBUTE_PATH and ATTRIBUTE_PATH all
     * equal "path", so on one Request they name the same map entry and the last addAttribute wins.
     */
    public static final String STAT_ATTRIBUTE_PATH = "path";
    public static final String STAT_ATTRIBUTE_FILENAME = "filename";
    public static final String MKDIR_ATTRIBUTE_PATH = "path";
    public static final String MKDIR_ATTRIBUTE_FILENAME = "new_dir";
    public static final String ATTRIBUTE_RECURSIVE = "recursive";
    
    
    
    /**
     * Same string as ATTRIBUTE_HOSTNAME, so the two share one entry in a Request.
     */
    public static final String DEPOT_ATTRIBUTE_LDEPOT_HOST = "hostname";
    public static final String DEPOT_ATTRIBUTE_IBP_HOST = "ibp_host";
    public static final String DEPOT_ATTRIBUTE_IBP_PORT = "ibp_port";
    public static final String DEPOT_ATTRIBUTE_IBP_RESOURCE_LIST = "ibp_resource_list";
    public static final String DEPOT_ATTRIBUTE_LDEPOT_PORT = "ldepot_port";
    public static final String DEPOT_ATTRIBUTE_IBP_STATUS = "ibp_depot_status";

    public static final String LOOKUP_ATTRIBUTE_KEY = "lookup_key";
    public static final String LOOKUP_ATTRIBUTE_KEY2 = "lookup_key_2";

    /**
     * Request.read takes a header with this key as the byte count of the body after the blank line
     * and does not keep it as an attribute. It matches the literal "length", not this constant, so
     * the two must change together. setData fills it from data.length, and addAttribute asserts
     * that any value set here equals that length.
     */
    public static final String ATTRIBUTE_LENGTH = "length";

    
    public static final String DEPOT_ATTRIBUTE_IBP_DEPOT_AVAILABLE = "available";
    public static final String DEPOT_ATTRIBUTE_IBP_DEPOT_NOT_AVAILABLE = "not_available";

    /**
     * setData stores the JVM's file.encoding property under this key whenever non-null data is
     * set.
     */
    public static final String DATA_ENCODING = "data encoding";
    
    public static final String ATTRIBUTE_LOGINID = "loginid";
    /**
     * BaseConnection.sendRequest sets this key to the socket's local address before each write,
     * replacing any value the caller put there.
     */
    public static final String ATTRIBUTE_IPADDRESS = "ip_Address";
    public static final String ATTRIBUTE_SESSION_ID = "enc_session_id";
    
    
    public static final String ATTRIBUTE_OLD_PWD = "oldPwd";
    public static final String ATTRIBUTE_NEW_PWD = "newPwd";

    public static final String ATTRIBUTE_FILENAME = "file_name";
    public static final String ATTRIBUTE_PATH = "path";
    public static final String ATTRIBUTE_REMOVE_USERNAME = "remove_username";
    public static final String ATTRIBUTE_ADD_USERNAME = "add_username";

	/**
	 * Keys with spaces travel as they are because each header line is split at its first colon and
	 * both sides are trimmed. A key must not contain a colon or CRLF, and leading or trailing
	 * blanks are lost on read.
	 */
	public static final String ATTRIBUTE_FILE_SIZE = "total number of bytes";
	public static final String ATTRIBUTE_BLOCK_SIZE = "block size in bytes";
	public static final String ATTRIBUTE_ALLOCATIONS = "allocation list";
	public static final String ATTRIBUTE_N_ALLOCATIONS = "number of allocations";
	public static final String ATTRIBUTE_DURATION = "duration";
	public static final String ATTRIBUTE_REDUNDANCY_LEVEL = "redundancy level";
	public static final String ATTRIBUTE_REDUNDANCY_DEPOTS = "redundancy depots";
	public static final String ATTRIBUTE_PARITY_RESULT = "parity result";
	public static final String ATTRIBUTE_THIN_STRIPE_SIZE = "thin stripe size";
	public static final String LOOKUP_SUCCESSOR_HOSTNAME = "successor hostname";

	public static final String LOOKUP_SUCCESSOR_PORT = "successor port";
	public static final String ATTRIBUTE_NUMBER_OF_DEPOTS = "number of depots";
	public static final String PROTECTED_OBJECT_ATTRIBUTE = "poa";
	public static final String USER_ATTRIBUTE = "user_attribute";
	public static final String OPERATION = "operation";
	public static final String ATTRIBUTE_DEST_LUN = "destination lun";
	public static final String ATTRIBUTE_SRC_LUN = "source lun";
	public static final String CHORD_DATABASE_LOCATION = "chord_db_location";
	public static final String CHORD_DATABASE_NAME = "chord_db_name";
	public static final String TIME_STAMP_SECONDS  = "time stamp value";
	
	//MAC address
	public static final String ATTRIBUTE_HARDWARE_ADDRESS  = "mac address";
	
	//Protocol version
	public static final String ATTRIBUTE_PROTOCOL_VERSION  = "version";
	
	public static final String ATTRIBUTE_PAYLOAD  = "payload";



}
