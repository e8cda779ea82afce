/*
 * Mutable bean holding the status figures of one depot; DepotManagementConnection.status returns
 * this type. Each field starts at Java's default (0, or null for the two arrays) and changes only
 * through its setter. No method checks ranges or links one field to another, so nothing keeps a
 * used amount at or below its configured amount.
 */
package org.quasara.ibp;

public class IbpDepotInfo {

    /**
     * Stable storage matches the hard reliability level, because IbpProtocol defines IBP_HARD as
     * IBP_STABLE; volatile storage matches soft in the same way.
     */
    private long stableStor;
    private long stableStorUsed;
    private long volStor;
    private long volStorUsed;
    private long duration;
    private float majorVersion;
    private float minorVersion;
    private int rid;
    private int type;
    private long hardConfigured;
    private long hardServed;
    private long hardAllocable;
    private long totalConfigured;
    private long totalServed;
    private long totalUsed;
    private long softAllocable;
    /**
     * nDm is stored apart from dmTypes and is never derived from its length. For example,
     * setDmTypes(new int[]{1, 2}) leaves getNDm() at 0 until setNDm is called.
     */
    private int nDm;
    private int[] dmTypes;
    /**
     * nNFU and the NFU array are likewise independent of each other.
     */
    private int nNFU;
    private float[] NFU;

    public long getHardConfigured() {
        return hardConfigured;
    }

    public void setHardConfigured(long hardConfigured) {
        this.hardConfigured = hardConfigured;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller's writes change this
     * object's state; setDmTypes keeps the caller's array the same way.
     */
    public int[] getDmTypes() {
        return dmTypes;
    }

    public void setDmTypes(int[] dmTypes) {
        this.dmTypes = dmTypes;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getHardAllocable() {
        return hardAllocable;
    }

    public void setHardAllocable(long hardAllocable) {
        this.hardAllocable = hardAllocable;
    }

    public long getHardServed() {
        return hardServed;
    }

    public void setHardServed(long hardServed) {
        this.hardServed = hardServed;
    }

    public float getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(float majorVersion) {
        this.majorVersion = majorVersion;
    }

    public float getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(float minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getNDm() {
        return nDm;
    }

    public void setNDm(int dm) {
        nDm = dm;
    }

    /**
     * The NFU array is shared by reference like dmTypes, and is null if never set.
     */
    public float[] getNFU() {
        return NFU;
    }

    public void setNFU(float[] nfu) {
        NFU = nfu;
    }

    public int getNNFU() {
        return nNFU;
    }

    public void setNNFU(int nnfu) {
        nNFU = nnfu;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public long getSoftAllocable() {
        return softAllocable;
    }

    public void setSoftAllocable(long softAllocable) {
        this.softAllocable = softAllocable;
    }

    public long getStableStor() {
        return stableStor;
    }

    public void setStableStor(long stableStor) {
        this.stableStor = stableStor;
    }

    public long getStableStorUsed() {
        return stableStorUsed;
    }

    public void setStableStorUsed(long stableStorUsed) {
        this.stableStorUsed = stableStorUsed;
    }

    public long getTotalConfigured() {
        return totalConfigured;
    }

    public void setTotalConfigured(long totalConfigured) {
        this.totalConfigured = totalConfigured;
    }

    public long getTotalServed() {
        return totalServed;
    }

    public void setTotalServed(long totalServed) {
        this.totalServed = totalServed;
    }

    public long getTotalUsed() {
        return totalUsed;
    }

    public void setTotalUsed(long totalUsed) {
        this.totalUsed = totalUsed;
    }

    /**
     * type is a raw int, with no check against any IbpProtocol constant set.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getVolStor() {
        return volStor;
    }

    public void setVolStor(long volStor) {
        this.volStor = volStor;
    }

    public long getVolStorUsed() {
        return volStorUsed;
    }

    public void setVolStorUsed(long volStorUsed) {
        this.volStorUsed = volStorUsed;
    }
}
