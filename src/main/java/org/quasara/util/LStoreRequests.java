/*
 * Holds the literal strings used as request names, status values and line terminators, plus
 * helpers that build and check replies. A reply is a Request named "response" whose error_status
 * attribute carries "ok" or "error". Each constant's value must match exactly what the other side
 * sends or compares against.
 */
package org.quasara.util;

import java.io.UnsupportedEncodingException;

import org.quasara.net.Request;

public class LStoreRequests {
        public static boolean USE_SECURITY = true;

        /**
         * The comparison is exact: only "ok" counts as success, and any other value, such as
         * "error", counts as failure.
         */
        public static boolean statusOK(Request req) {
                return req.getAttribute("error_status").equals("ok");
        }

        /**
         * The literals used here are the same strings as REPLY, ALL_OK and ERROR declared below.
         */
        public static Request createBasicReply(boolean success) {
                Request req = new Request();
                req.setRequest("response");
                if (success) {
                        req.addAttribute("error_status", "ok");
                } else {
                        req.addAttribute("error_status", "error");
                }
                return req;
        }
        /**
         * Encodes with enc and returns null if that charset is unsupported; ISO-8859-1 is a
         * standard charset on every JVM.
         */
        private static byte [] getBytes(String src) {
               try {
                   return src.getBytes(enc);
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
                   return null;
               }
        }
        /**
         * READ and WRITE are not final, so any code can reassign them.
         */
        public static String READ = "r";
        public static String WRITE = "w";
        /**
         * Static fields initialize top to bottom, so enc must stay above CR_LF_BYTES; assigning
         * enc later does not re-encode CR_LF_BYTES.
         */
        public static String enc = "ISO-8859-1";
        public static final char LF = '\n';
        public static final String CR_LF = "\r\n";
        /**
         * Encoded once during class initialization, using ISO-8859-1, which gives the two bytes 13
         * and 10.
         */
        public static final byte[] CR_LF_BYTES = getBytes(CR_LF);
        /**
         * Request names mix separators, for example "get key range" with spaces and "add_user"
         * with underscores, so copy each value exactly when matching.
         */
        public static final String REQ_LOOKUP_GET_VALUE = "lookup value";
        public static final String REQ_LOOKUP_PUT_VALUE = "lookup post value";
        public static final String REQ_LOOKUP_FIND_OWNER = "lookup owner";
        public static final String REQ_LOOKUP_GET_KEY_RANGE = "get key range";
        public static final String REQ_LOOKUP_GET_VALUES_FOR_KEY_RANGE = "get values for key range";
        public static final String REQ_LOOKUP_GET_INTERVAL = "get interval";
        public static final String REQ_LOOKUP_GET_SUCCESSOR = "get successor";
        public static final String REQ_LOOKUP_SET_SUCCESSOR = "set successor";
        public static final String REQ_LOOKUP_SET_INTERVAL = "set interval";
        /**
         * Notification names are plain words, without the get or put prefix that several other
         * requests use.
         */
        public static final String NOTIFICATION_REGISTER = "register";
        public static final String NOTIFICATION_NOTIFY = "notify";
        public static final String NOTIFICATION_NOTIFY_REGISTRANT = "notify registrant";
        /**
         * Several names start with "get" or "put", as in "get exnode" and "put exnode".
         */
        public static final String REQ_GET_EXNODE = "get exnode";
        public static final String REQ_INSERT_EXNODE = "put exnode";
        public static final String REQ_STAT_FILE = "get stat";
        public static final String REQ_MOVE_FILE = "move file";
        public static final String REQ_MKDIR = "put create directory";
        public static final String REQ_DELETE_FILE = "delete file";
        public static final String REQ_MISC = "misc";
        public static final String REQ_LIST_DIR = "get directory list";
        public static final String REQ_DEPOT_LIST = "get depot list";
        public static final String REQ_ALLOC_LIST = "get allocations";
        public static final String REQ_REGISTER_DEPOT = "put depot status";
        public static final String REQ_PING_DEPOT = "get depot status";
        public static final String REQ_GET_VERSION = "get api version";
        /**
         * EOR is CR_LF twice, giving four characters in all.
         */
        public static final String EOR = "\r\n\r\n";
        public static final String ALL_OK = "ok";
        public static final String ERROR = "error";
        public static final String REPLY = "response";
        public static final String REQ_NOT_FOUND = "not found";
        /**
         * These user and permission names use underscores, unlike the attribute requests further
         * down.
         */
        public static final String REQ_LOGIN = "login";
        public static final String REQ_LOGOUT = "logout";
        public static final String REQ_ADD_USER = "add_user";
        public static final String REQ_REMOVE_USER = "remove_user";
        public static final String REQ_CHANGE_PWD = "change_pwd";
        public static final String REQ_GRANT_PERMISSION = "grant_permission";
        /**
         * Allocation and copy requests are phrased as spaced words.
         */
        public static final String REQ_CREATE_ALLOCS = "create allocations";
        public static final String REQ_CONFIRM_ALLOCS = "confirm allocations";
        public static final String REQ_COPY_FILE = "copy file";
        public static final String REQ_CONFIRM_CHECKSUM = "report parity creation";
        public static final String NOTIFICATION_NOTIFY_COMPLETE = "redistribution complete";
        public static final String REQ_ALIVE = "is connection alive?";
        public static final String REQ_FORMAT_FILESYSTEM = "format filesystem";
        public static final String REQ_ADD_USER_ATTRIBUTE_LIST = "add user attribute list";
        public static final String REQ_ADD_USER_ATTRIBUTE = "add user attribute";
        public static final String REQ_REMOVE_PROTECTED_OBJECT_ATTRIBUTE = "remove protected object attribute";
        public static final String REQ_REMOVE_USER_ATTRIBUTE = "remove user attribute";
        public static final String REQ_REMOVE_USER_ATTRIBUTE_LIST = "remove user attribute list";   
        public static final String REQ_ADD_PROTECTED_OBJECT_ATTRIBUTE = "add protected object attribute";   
        public static final String REQ_ADD_POA_FILE = "add poa file";
        public static final String REQ_REMOVE_POA_FILE = "remove poa file";
        public static final String REQ_REMOVE_PERMISSION = "remove permission";
        public static final String REQ_ADD_PERMISSION = "add permission";
        public static final String REQ_GET_FS_SNAPSHOT = "get filesystem snapshot";
        /**
         * TRIM_FILE is the single word "trim".
         */
        public static final String REQ_TRIM_FILE = "trim";
        public static final String VISUALIZATION_REPORT_STATUS = "visualization report file transfer status";
        public static final String NOTIFICATION_NOTIFY_NODE_DEATH = "chord node dying";
        /**
         * Declared as Object, not String, so using it where a String is expected needs a cast.
         */
        public static final Object NOTIFICATION_NOTIFY_BACKUP_NODE = "notify accept chord node backup";
}
