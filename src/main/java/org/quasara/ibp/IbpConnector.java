package org.quasara.ibp;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.SyncFile;

/**
 * Interface for interacting directly with an ibp server
 *
 */
public interface IbpConnector {

    /**
     * Interface fields are implicitly public static final, so every implementation shares this
     * buffer size.
     */
    int CMD_BUF_SIZE = 1024 ;
    /**
     * This default is shared in the same way, so changing it changes it for every connector.
     */
    int DEFAULT_SOCKET_TIMEOUT = 30;

    /**
     * attempt to allocate space from an ibp server
     * @param depot
     * @param rid
     * @param max_size
     * @param attrib settings for this allocation
     * @return
     * @throws IBPException
     */
    SetOfCapabilities allocate(Depot depot, int rid, long max_size, IbpAttributes attrib) throws IBPException;

    /**
     * ALlocate storage if parity is greater than 0 then then write size  = allocation_size/k where k is the number of data elements the remaining parity data elements are parity data elements.
     * Note when parity is > than 0 then the read capibility is actully a FEC capibility.  It takes least k parity data elements in any oder to make the write capabilitys data.
     * It always assumed that ibp writes out all k parity data elements.
     *
     * @param depot  Destination Depot
     * @param rid RID
     * @param d  the number of data elements
     * @param allocation_size  The allocations size
     * @param attrib The attributes of the allocation
     * @return  SetOfCapabilities will have the write and read capabilty if d ==  0 it will also have a setof number of capability if d > 0.
     * @throws IBPException
     */
    SetOfCapabilities allocate(Depot depot, int rid, int d, long allocation_size, IbpAttributes attrib) throws  IBPException ;
    /**
     * Attempts to store data on an active capability
     *
     * @param cap
     * @param timer
     * @param buf
     * @param bufSize
     * @return
     * @throws IBPException
     */
    int store(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, int bufSize) throws IBPException;
    /**
     * Overload of store that takes its data from a SyncFile, starting at offset, instead of from a
     * byte array.
     */
    int store(Capability cap, IbpProtocol.IbpTimer timer, SyncFile buf, int bufSize, long offset) throws IBPException;


    /**
     * Attempts to write data to an active capability
     *
     * @param cap
     * @param timer
     * @param buf
     * @param readSize
     * @param bufOffset
     * @return
     * @throws IBPException
     */

    int write(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, int readSize, int bufOffset) throws IBPException ;

    /**
     *
     * It is still a pain to have to deal with all the IBP specific dangers and concerns of a load command so to solve this it is mostly implemented in the IBP Client Class.
     *
     * @param cap
     * @param timer
     * @param buf
     * @param offset
     * @param readSize
     * @return
     * @throws IBPException
     */
    int load(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, long readSize, long offset) throws IBPException;

    /**
     * A alternative load call which cover the case of a IBP PLugin being used.  At the moment it assuming that load_options is either a 0 or a 1 for a plugin
     @param cap
     * @param timer
     * @param buf
     * @param offset
     * @param readSize
     * @param load_options
     * @return
     * @throws IBPException
     */
    int load(Capability cap, IbpProtocol.IbpTimer timer, byte[] buf, long readSize, long offset,int load_options) throws IBPException;

    /**
     * A alternative load call which covers the case of the use of a SyncFile.  Note at the moment it is assumed the buffer is the same size as the number of loaded bytes
     * @param cap
     * @param timer
     * @param buf
     * @param offset
     * @param readSize
     * @return
     * @throws IBPException
     */
     int load(Capability cap, IbpProtocol.IbpTimer timer, SyncFile buf, long readSize, long offset) throws IBPException;




    /**
     * Copy
     * @param src
     * @param dst
     * @param sourceTimer
     * @param targetTimer
     * @param size
     * @param offset
     * @throws IBPException
     * @return
     */
    int copy(Capability src, Capability dst, IbpProtocol.IbpTimer sourceTimer, IbpProtocol.IbpTimer targetTimer, long size, long offset)  throws IBPException;

    /**
     * Multi-destination form of copy: one source capability, an array of destination capabilities,
     * and the same two timers, size and offset as copy. The caller supplies the responses and
     * routing_cmd arrays along with max.
     */
    int  mcopy(Capability scap,Capability[] dcaps,  IbpProtocol.IbpTimer sourceTimer, IbpProtocol.IbpTimer targetTimer, long size, long offset, int[] responses, int[] routing_cmd,int max) throws IBPException ;

    /**
     * getValue on command gives 40 to 43, the same codes as IBP_PROBE, IBP_INCR, IBP_DECR and
     * IBP_CHNG in IbpProtocol. captype is one of the read, write or manage capability types. A
     * status is passed in and a CapabilityStatus is returned.
     */
    IbpProtocol.CapabilityStatus manage(Capability cap, IbpProtocol.IbpTimer timer, IbpProtocol.ManageCommand command, IbpProtocol.CapabilityTypes captype ,IbpProtocol.CapabilityStatus status) throws IBPException;


}
