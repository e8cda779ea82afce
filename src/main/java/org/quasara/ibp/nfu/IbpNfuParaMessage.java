/*
 * Package-private holder for a message string, a data byte array, a length and a second byte array
 * named intBuf. Both arrays are stored and returned as the same references, not copied.
 */
package org.quasara.ibp.nfu;

class IbpNfuParaMessage {
    private String msg;
    private byte data[];
    private int len;
    private byte[] intBuf;
    
    public IbpNfuParaMessage(String msg, byte[] data, int len, byte[] intBuf) {
        super();
        this.msg = msg;
        this.data = data;
        this.len = len;
        this.intBuf = intBuf;
    }
    public byte[] getData() {
        return data;
    }
    public byte[] getIntBuf() {
        return intBuf;
    }
    public int getLen() {
        return len;
    }
    public String getMsg() {
        return msg;
    }
}
