package org.quasara.ibp;

    /*
     # collection of IBP protocol constants
     */
public interface IbpProtocol {

    /* General Client/Server Messages */

    int IBPv031 = 0;
    /**
     * Protocol version selectors. Values repeat across groups in this interface: 1 is IBPv040,
     * IBP_OK, IBP_ALLOCATE and IBP_READCAP. A bare number only has meaning together with its
     * group.
     */
    int IBPv040 = 1;

    int IBP_OK = 1;

    /**
     * Command codes. Most run from 1 to 13. IBP_NOP is -1, the same value as IBP_E_GENERIC.
     */
    int IBP_ALLOCATE = 1;
    int IBP_STORE = 2;
    int IBP_DELIVER = 3;
    int IBP_STATUS = 4;
    int IBP_SEND = 5;
    int IBP_MCOPY = 6;
    int IBP_REMOTE_STORE = 7;
    int IBP_LOAD = 8;
    int IBP_MANAGE = 9;
    int IBP_NOP = -1;
    int IBP_SEND_BU = 10;
    int IBP_CT_COPY = 11;
    int IBP_NFU = 12;
    int IBP_WRITE = 13;
    /**
     * One more than the highest regular code, IBP_WRITE (13), so codes 1 to 13 fit an array of
     * this size indexed by code. IBP_NOP and the codes from 40 to 44 lie outside that range. A new
     * code above 13 is no longer bounded by this value.
     */
    int IBP_MAX_NUM_CMDS = 14;

    /**
     * Manage subcommands. ManageCommand repeats these values, so a change here must also be made
     * there.
     */
    int IBP_PROBE = 40;
    int IBP_INCR = 41;
    int IBP_DECR = 42;
    int IBP_CHNG = 43;

    /**
     * This code follows the manage codes at 44 but has no ManageCommand entry.
     */
    int IBP_CONFIG = 44;        /* Changes depot wide parameters */

/* options */

    int IBP_READCAP = 1;
    /**
     * Capability type codes, repeated by the CapabilityTypes enum.
     */
    int IBP_WRITECAP = 2;
    int IBP_MANAGECAP = 3;

/* IBP status commands */

    int IBP_ST_INQ = 1;
    /**
     * Status commands, repeated by the StatusCommand enum. The transfer-data code jumps to 100.
     */
    int IBP_ST_CHANGE = 2;
    int IBP_ST_TRANSFER_DATA = 100;

/* Error Types */

    int
    IBP_E_GENERIC = -1,
    IBP_E_SOCK_READ = -2,
    IBP_E_SOCK_WRITE = -3,
    IBP_E_CAP_NOT_FOUND = -4,
    IBP_E_CAP_NOT_WRITE = -5,
    IBP_E_CAP_NOT_READ = -6,
    IBP_E_CAP_NOT_MANAGE = -7,
    IBP_E_INVALID_WRITE_CAP = -8,
    IBP_E_INVALID_READ_CAP = -9,
    IBP_E_INVALID_MANAGE_CAP = -10,
    IBP_E_WRONG_CAP_FORMAT = -11,
    IBP_E_CAP_ACCESS_DENIED = -12,
    IBP_E_CONNECTION = -13,
    IBP_E_FILE_OPEN = -14,
    IBP_E_FILE_READ = -15,
    IBP_E_FILE_WRITE = -16,
    IBP_E_FILE_ACCESS = -17,
    IBP_E_FILE_SEEK_ERROR = -18,
    IBP_E_WOULD_EXCEED_LIMIT = -19,
    IBP_E_WOULD_DAMAGE_DATA = -20,
    IBP_E_BAD_FORMAT = -21,
    IBP_E_TYPE_NOT_SUPPORTED = -22,
    IBP_E_RSRC_UNAVAIL = -23,
    IBP_E_INTERNAL = -24,
    IBP_E_INVALID_CMD = -25,
    IBP_E_WOULD_BLOCK = -26,
    IBP_E_PROT_VERS = -27,
    IBP_E_LONG_DURATION = -28,
    IBP_E_WRONG_PASSWD = -29,
    IBP_E_INVALID_PARAMETER = -30,
    IBP_E_INV_PAR_HOST = -31,
    IBP_E_INV_PAR_PORT = -32,
    IBP_E_INV_PAR_ATDR = -33,
    IBP_E_INV_PAR_ATRL = -34,
    IBP_E_INV_PAR_ATTP = -35,
    IBP_E_INV_PAR_SIZE = -36,
    IBP_E_INV_PAR_PTR = -37,
    IBP_E_ALLOC_FAILED = -38,
    IBP_E_TOO_MANY_UNITS = -39,
    IBP_E_SET_SOCK_ATTR = -40,
    IBP_E_GET_SOCK_ATTR = -41,
    IBP_E_CLIENT_TIMEOUT = -42,
    IBP_E_UNKNOWN_FUNCTION = -43,
    IBP_E_INV_IP_ADDR = -44, /*Wrong IP address for RID creation... */
    IBP_E_WOULD_EXCEED_POLICY = -45,
    IBP_E_SERVER_TIMEOUT = -46,
    IBP_E_SERVER_RECOVERING = -47,
    IBP_E_CAP_DELETING = -48,
    IBP_E_UNKNOWN_RS = -49,
    IBP_E_INVALID_RID = -50,
    IBP_E_NFU_UNKNOWN = -51,
    IBP_E_NFU_DUP_PARA = -52,
    IBP_E_QUEUE_FULL = -53,
    IBP_E_CRT_AUTH_FAIL = -54,
    IBP_E_INVALID_CERT_FILE = -55,
    IBP_E_INVALID_PRIVATE_KEY_PASSWD = -56,
    IBP_E_INVALID_PRIVATE_KEY_FILE = -57,
    IBP_AUTHENTICATION_REQ = -58,
    IBP_E_AUTHEN_NOT_SUPPORT = -59,
    IBP_E_AUTHENTICATION_FAILED = -60,
    IBP_MAX_ERROR = 61;

/* Conf message errors */

    int
    E_USAGE = -101,
    E_HOMEDIR = -102,
    E_FQDN = -103,
    E_GLIMIT = -104,
    E_SLIMIT = -105,
    E_CFGFILE = -106,
    E_CFGPAR = -107,
    E_ACCDIR = -108,
    E_ABSPATH = -109,
    E_INVHOST = -110,
    E_ZEROREQ = -111,
    E_ACCSTORD = -112,
    E_OFILE = -113,
    E_RFILE = -114,
    E_CFGSOK = -115,
    E_LISSOK = -116, // Binding the listening socket failed
    E_RLINE = -117,
    E_BOOTFAIL = -118,
    E_ACCEPT = -119, // Connecting to the acceptor socket failed
    E_PORT = -120, // The is not correct port settings
    E_ALLOC = -121, // The program ran out of Memory
    E_CMDPAR = -122; // Command line arguments are not set as it expects

/* non-network errors */
int
        E_BOOT = -1001,
        E_DECODEPAR = -1002,
        E_GETCONFIG = -1003,
        E_RECOVER = -1004;


/* Backward compatible names */

int
    IBP_SOFT = IbpProtocol.IBP_VOLATILE,
    IBP_HARD = IbpProtocol.IBP_STABLE;

/* Allocation types */

    int
            IBP_VOLATILE = 1,
            IBP_STABLE = 2,
           IBP_ROUTINE_CHECK = 3;

/* Return values for ResourceType */

    int
            IBP_BYTEARRAY = 1,
            IBP_BUFFER = 2,
            IBP_FIFO = 3,
            IBP_CIRQ = 4;

/* Constants */

    int
        IBP_DATA_PORT = 6714,
        IBP_MAXCONN = 100, //Maximnum number of connections the server will entertain
        IBP_RECOVER_TIME = 5, //Minutes to wait between board of allocation operations
        IBP_PERIOD_TIME = 180, //Minutes to wait between ibp_daemon calls
        IBP_FREESIZE = 150000000, //Size to adjust ak->max_size
        IBP_K_MAXSOCKADDR = 65535, //K => IPv4 address max number
         MAX_RID_LEN = 8;

        /* Data mover type used in getDM message */

   int
     DM_TCP      =  1,           /* Type TCP */
        DM_RUDP     =  2,           /* Type RUDP */
        DM_UUDP     =  3,           /* Type UUDP */

     /* resource types defined */

        RS_DISK     =  1,           /* Disk storage */
        RS_RAM      =  2;           /* RAM as storage */

     /* input strings for setting data */

   String
        ST_VERSION  =  "VS",
        ST_RESOURCELIST="RL",
        ST_DATAMOVERTYPE   =  "DT",
        ST_NFU_OP   =  "NFU",
        ST_RESOURCEID   =  "RID",
        ST_RESOURCETYPE    =  "RT",
        ST_CONFIG_TOTAL_SZ ="CT",
        ST_SERVED_TOTAL_SZ ="ST",
        ST_USED_TOTAL_SZ   ="UT",
        ST_CONFIG_HARD_SZ  ="CH",
        ST_SERVED_HARD_SZ  ="SH",
        ST_USED_HARD_SZ    ="UH",
        ST_ALLOC_TOTAL_SZ  ="AT",
        ST_ALLOC_HARD_SZ   ="AH",
        ST_DURATION =  "DR",
        ST_RS_END   =  "RE";
     /* DM Commands */

   int
    DM_CLIENT   = 34,           /* Client data mover type */
    DM_SERVER   = 35,           /* Server data mover type */
    DM_SERVREP  = 36,           /* Server Replica data mover type */
    DM_CLIREP   = 37,           /* Client replica data mover type */
    DM_UNI      = 38,           /* Simple internal data mover type */
    DM_MULTI    = 39,           /* Multi data mover */
    DM_BLAST    = 40,           /* Blast data mover */
    DM_MBLAST   = 41,           /* Multi blast data mover */
    DM_SMULTI   = 42,           /* Storage Multipluggable data mover */
    DM_PMULTI   = 43,           /* Priority Multipluggable data mover */
    DM_MULTICAST= 60,       /* Multicast blast data mover */
    DM_MCAST    = 61,           /* Multicast blast data mover */
    /* misc variables */

    PORTS   =3,
    HOSTS   =4,
    OPTIONS =5,
    KEYS    =6,
    SERVSYNCS   =7,
    TIMEOUTS    =8,
    MAX_CAP_LEN = 2048;


    /**
     * IBP_SOFT and IBP_VOLATILE both carry 1, and IBP_HARD and IBP_STABLE both carry 2. They are
     * still four distinct constants, so compare reliabilities by getValue, not with == or equals.
     */
    public enum Reliability {
        IBP_SOFT(1), IBP_HARD(2), IBP_VOLATILE(1), IBP_STABLE(2);

        private final int value;

        private Reliability(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values match the int constants IBP_BYTEARRAY to IBP_CIRQ, so keep both in step.
     */
    public enum StorageTypes {

        IBP_BYTEARRAY(1), IBP_BUFFER(2), IBP_FIFO(3), IBP_CIRQ(4);
        private final int value;

        public int getValue() {
            return value;
        }

        private StorageTypes(int value) {
            this.value = value;
        }
    }

    /**
     * Values equal IBP_READCAP, IBP_WRITECAP and IBP_MANAGECAP.
     */
    public enum CapabilityTypes {
        IBP_READCAP(1), IBP_WRITECAP(2), IBP_MANAGECAP(3);
        private final int value;

        public int getValue() {
            return value;
        }

        private CapabilityTypes(int value) {
            this.value = value;
        }
    }

    /**
     * A class declared in an interface is implicitly public and static, so it is created without
     * any IbpProtocol instance. Its fields are public and mutable, so a timer shared between calls
     * sees every change.
     */
    public class IbpTimer {

        public int clientTimeout;
        public int serverSync;
        
        public IbpTimer(int clientTimeout, int serverSync) {
            this.clientTimeout = clientTimeout;
            this.serverSync = serverSync;
        }
    }

    /**
     * Counts and sizes start at zero and the attributes at null until set. The sizes are int, so
     * they cannot exceed 2147483647, while allocation sizes elsewhere are long.
     */
    public class CapabilityStatus  {
        private int readRefCount;
        private int writeRefCount;
        private int currentSize ;
        private int maxSize;
        private IbpAttributes ibpAttributes;

        public int getCurrentSize() {
            return currentSize;
        }

        public void setCurrentSize(int currentSize) {
            this.currentSize = currentSize;
        }

        public IbpAttributes getIbpAttributes() {
            return ibpAttributes;
        }

        public void setIbpAttributes(IbpAttributes ibpAttributes) {
            this.ibpAttributes = ibpAttributes;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }

        public int getReadRefCount() {
            return readRefCount;
        }

        public void setReadRefCount(int readRefCount) {
            this.readRefCount = readRefCount;
        }

        public int getWriteRefCount() {
            return writeRefCount;
        }

        public void setWriteRefCount(int writeRefCount) {
            this.writeRefCount = writeRefCount;
        }

    }

    /**
     * Values must stay equal to IBP_PROBE, IBP_INCR, IBP_DECR and IBP_CHNG. The declaration order
     * differs from the numeric order, so ordinal() does not follow the codes.
     */
    public enum ManageCommand {

        IBP_INCR(41), IBP_DECR(42), IBP_CHNG(43), IBP_PROBE(40);

        private final int value;

        private ManageCommand(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values equal IBP_ST_INQ, IBP_ST_CHANGE and IBP_ST_TRANSFER_DATA.
     */
    public enum StatusCommand {

        IBP_ST_INQ(1), IBP_ST_CHANGE(2), IBP_ST_TRANSFER_DATA(100);

        private final int value;

        private StatusCommand(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
