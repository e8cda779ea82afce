/*
 * Turns load and store progress into viewer commands through the LorsViewConnector passed in at
 * construction; each event method sends a fixed sequence of connector calls. The load methods are
 * loadStart, downloadAllocation and finalizeDownload for each piece, then loadOrStoreFinished. The
 * store methods are storeStart, getAllocations, gotAllocations, then storeAllocation and
 * storeToAllocationDone for each piece. Every IOException from the connector propagates to the
 * caller.
 */
package org.quasara.reporting;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ReportableEvents {
    
    private LorsViewConnector conn;
    
    public ReportableEvents(LorsViewConnector lorsViewer) {
        conn = lorsViewer;
    }

    /* 
     * connecting to a view server (communicates reporting-related data 
     * with a LORSView or other similar tool)
     */
    
    public void loadStart(long exnode_size, String filename) throws IOException{
        // CLEAR goes first so the new size and title replace the previous transfer's drawing.
        conn.clear();

        conn.size(exnode_size);
        conn.title(new StringBuilder("Filename ").append(filename).toString());
        conn.message(2, "Download");
        conn.message(1, "SetLoad");

    }
    
    public void downloadAllocation(long id, long offset, InetSocketAddress source, long length, String text) throws IOException{
        
        conn.draw_mapping(id, offset, length, source, text);
        conn.draw_dlbuffer(offset, length);
        conn.draw_load_arrow("from", source, offset, length);
        
    }
    
    public void finalizeDownload(long offset, long id, long length, boolean successful, InetSocketAddress source) throws IOException{
        
        // The load arrow is removed in every case, but the slice is drawn only when successful is
        // true.
        conn.delete_load_arrow("from", id, offset, length);
        if(successful)
            conn.draw_dlslice(source, offset, length);
        
    }
    
    public void loadOrStoreFinished(long bandwidth_mbs) throws IOException{
        conn.message(1, "Done");
        // Overwrites the Download or Storing text at position 2 with an empty message.
        conn.message(2, "");
        updateBandwidth(bandwidth_mbs);
    }

    /* Store messages */
    
    public void storeStart(long exnode_size, String filename) throws IOException {
        conn.clear();

        conn.size(exnode_size);
        conn.title(new StringBuilder("Filename ").append(filename).toString());
    }

    public void getAllocations() throws IOException {
        conn.message(2, "Requesting destination allocations");
    }

    public void gotAllocations() throws IOException {
        conn.message(2, "Allocations available");
    }

    public void storeAllocation(InetSocketAddress source, long id, long offset, InetSocketAddress destination, long length) throws IOException {

        conn.draw_mapping_begin(source, id, offset, length, destination);
        conn.message(2, "Storing");
        // Drawn with empty text; storeToAllocationDone deletes it with the same from label, id,
        // offset, length and destination.
        conn.draw_store_arrow("from", id, offset, length, destination, "");
        
    }

    public void storeToAllocationDone(long id, long length, InetSocketAddress destination, long offset) throws IOException{

        conn.delete_store_arrow("from", id, offset, length, destination);
        conn.draw_mapping_end(id, offset, length, destination, "");
        
    }

    /* Bandwidth update (load and store) */
    
    public void updateBandwidth(long bandwidth_mbs) throws IOException {
        // Example: 100 gives MESSAGE 3 100Mbps, with no space before the unit.
        conn.message(3, new StringBuilder().append(bandwidth_mbs).append("Mbps").toString());
        
    }
}
