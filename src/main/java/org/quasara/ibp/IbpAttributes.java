/*
 * Holds the settings for one allocation: duration, reliability and storage type. The constructor
 * fixes them and only getters expose them. IbpConnector's allocate methods take this object as
 * attrib.
 */
package org.quasara.ibp;

public class IbpAttributes {

     private int duration ;
     private IbpProtocol.Reliability reliability ;
     private IbpProtocol.StorageTypes storage_type ;

    public IbpAttributes(int duration, IbpProtocol.Reliability reliability, IbpProtocol.StorageTypes storage_type) {
        this.duration = duration;
        this.reliability = reliability;
        this.storage_type = storage_type;
    }

    public int getDuration() {
            return duration;
    }

    public IbpProtocol.Reliability getReliability() {
               return reliability;
               }

    /**
     * Returns storage_type, even though the getter's name drops the word storage.
     */
    public IbpProtocol.StorageTypes getType() {
            return storage_type;
        }
}
