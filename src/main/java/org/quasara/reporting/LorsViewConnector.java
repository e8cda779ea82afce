/*
 * Sends one-line text commands over a TCP socket to a viewer process that draws load and store
 * progress. Each public method builds a space-separated command from its arguments and hands it to
 * sendMessage, which writes the text and a newline to a shared socket and then logs it. The socket
 * is opened on the first command, against the address given at construction or, by default,
 * localhost on the default port. ReportableEvents sends CLEAR, SIZE and TITLE first, then DRAW and
 * DELETE commands as a transfer proceeds.
 */
package org.quasara.reporting;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.quasara.util.Log;

public class LorsViewConnector {
    
    /**
     * Viewer endpoint fixed at construction; every connect in getSocket uses its address and port.
     */
    private  final InetSocketAddress lors_server;
    
    
    /**
     * Unit written after the bandwidth in the NWS Arrow command; the constant's name is appended
     * as is, so Mbs appears literally in the text.
     */
    enum BandwidthUnit{
        Mbs
    }
    
    /**
     * Port used by the no-argument constructor together with localhost.
     */
    public static int getDefaultLorsViewPort(){
        return 5240;
    }

    /**
     * Shared connection, null until the first command; it is read and replaced only inside
     * getSocket, which is reached only through the synchronized sendMessage.
     */
    private Socket socket = null;
    
    private Socket getSocket() throws IOException{
        // Opens a new connection when none exists yet or the current one reports not connected. A
        // failed connect throws IOException out through sendMessage to the caller of the command
        // method, and the field keeps its previous value.
        if(socket==null || !socket.isConnected()){
            socket = new Socket(lors_server.getAddress(), lors_server.getPort()); 
        }
        return socket;
    }
    
    /**
     * Only stores the address; nothing connects until the first command is sent.
     */
    public LorsViewConnector(InetSocketAddress serverAddress) {
        lors_server = serverAddress;
    }
    
    public LorsViewConnector() {
        this(new InetSocketAddress("localhost", getDefaultLorsViewPort()));
    }

    /**
     * Synchronized so that one thread's command text and its newline are written back to back, not
     * interleaved with another thread's command, and so two threads cannot open two sockets at
     * once. getBytes uses the platform default charset. The newline ends each command. Log.info
     * runs only after both writes succeed.
     */
    private synchronized void sendMessage(String message) throws IOException {
        getSocket().getOutputStream().write(message.getBytes());
        getSocket().getOutputStream().write("\n".getBytes());
        Log.info(message);
    }
    
    /**
     * Example: message(1, "SetLoad") sends MESSAGE 1 SetLoad. ReportableEvents passes positions 1,
     * 2 and 3.
     */
    public void message(int position, String message) throws IOException{
        sendMessage(new StringBuilder("MESSAGE ").append(position).append(" ").append(message).toString());
    }
    
    /**
     * The title follows a single space with no quoting, so any spaces in it pass through
     * unchanged.
     */
    public void title(String title) throws IOException{
        sendMessage(new StringBuilder("TITLE ").append(title).toString());
    }
    
    /**
     * Sends SIZE and the decimal value; for example, size(1048576) gives SIZE 1048576.
     */
    public void size(long exnode_size) throws IOException{
        sendMessage(new StringBuilder("SIZE ").append(exnode_size).toString());
    }

    public void clear() throws IOException {
        sendMessage("CLEAR");
    }

    public void quit() throws IOException {
        sendMessage("QUIT");
    }

    /**
     * The bounds go out in the order min, then max; the demo in main sends NWS SCALE 0 240.
     */
    public void networkWeatherService_scale(long min, long max) throws IOException{
        sendMessage(new StringBuilder("NWS SCALE ").append(min).append(" ").append(max).toString());
    }
    
    /**
     * With endpoints a:1 and b:2 and bandwidth 100 in Mbs, this sends NWS Arrow a:1 to b:2 100
     * Mbs.
     */
    public void networkWeatherService_arrow(InetSocketAddress source, InetSocketAddress dest, long bandwidth, BandwidthUnit unit) throws IOException{

        final String message = new StringBuilder("NWS Arrow ").
                    append(format(source)).
                    append(" to ").
                    append(format(dest)).
                    append(" ").
                    append(bandwidth).
                    append(" ").
                    append(unit).toString();
        sendMessage(message);
    }
    
    /**
     * Fields follow the order id, offset, length, source.
     */
    public void delete_mapping(long id, long offset, long length, InetSocketAddress source) throws IOException{

        sendMessage(new StringBuilder("DELETE MAPPING ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(source).toString());
    }

    /**
     * Matches draw_store_arrow's fields without the trailing text, so ReportableEvents removes the
     * arrow by passing the same from label, id, offset, length and destination it used to draw it.
     */
    public void delete_store_arrow(String dummy0, long id, long offset, long length, InetSocketAddress destination) throws IOException{

        sendMessage(new StringBuilder("DELETE Arrow1 ").
                append(dummy0).
                append(" ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(format(destination)).toString());
    }
    
    
    /**
     * Identifies the load arrow by label, id, offset and length; no address is sent.
     */
    public void delete_load_arrow(String dummy0, long id, long offset, long length) throws IOException{

        sendMessage(new StringBuilder("DELETE Arrow2 ").
                append(dummy0).
                append(" ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).toString());
    }
    
    /**
     * Order: first label, formatted source, id, second label, formatted destination.
     */
    public void delete_copy_arrow(String dummy0, InetSocketAddress source, long id, String dummy1, InetSocketAddress destination) throws IOException{

        sendMessage(new StringBuilder("DELETE Arrow3 ").
                append(dummy0).
                append(" ").
                append(format(source)).
                append(" ").
                append(id).
                append(" ").
                append(dummy1).
                append(" ").
                append(format(destination)).toString());
    }

    /**
     * Sends id, offset and length, then the formatted destination.
     */
    public void draw_mapping_allocate(long id, long offset, long length, InetSocketAddress destination) throws IOException{

        sendMessage(new StringBuilder("DRAW MappingAllocate ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(format(destination)).
                toString());
    }

    /**
     * Carries both endpoints, source first. ReportableEvents.storeAllocation sends it before the
     * store arrow.
     */
    public void draw_mapping_begin(InetSocketAddress source, long id, long offset, long length, InetSocketAddress destination) throws IOException{

        sendMessage(new StringBuilder("DRAW MappingBegin ").
                append(format(source)).
                append(" ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(format(destination)).
                toString());
    }
    
    /**
     * The source side carries an address, offset and length. The destination side carries id,
     * offset and address, with no length.
     */
    public void draw_mapping_from(InetSocketAddress source, long sourceoffset, long sourcelength, long destination_id, long destinationoffset, InetSocketAddress destination) throws IOException{

        sendMessage(new StringBuilder("DRAW MappingFrom ").
                append(format(source)).
                append(" ").
                append(sourceoffset).
                append(" ").
                append(sourcelength).
                append(" ").
                append(destination_id).
                append(" ").
                append(destinationoffset).
                append(" ").
                append(format(destination)).
                toString());
    }
    
    /**
     * Five numbers, then the destination address; the source side has offset and length but no
     * address.
     */
    public void draw_mapping_finish(long sourceOffset, long sourceLenght, long destination_id, long destinationOffset, long destinationLength, InetSocketAddress destination) throws IOException{

        sendMessage(new StringBuilder("DRAW MappingFinish ").
                append(sourceOffset).
                append(" ").
                append(sourceLenght).
                append(" ").
                append(destination_id).
                append(" ").
                append(destinationOffset).
                append(" ").
                append(destinationLength).
                append(" ").
                append(format(destination)).
                toString());
    }

    
    /**
     * The text goes last, after the formatted destination. ReportableEvents passes an empty string
     * here, which leaves the command ending in a space.
     */
    public void draw_mapping_end(long id, long offset, long length, InetSocketAddress destination, String text) throws IOException{

        sendMessage(new StringBuilder("DRAW MappingEnd ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(format(destination)).
                append(" ").
                append(text).
                toString());
    }
    
    /**
     * Same layout as MappingEnd, under the Mapping keyword and with the source address in place of
     * the destination.
     */
    public void draw_mapping(long id, long offset, long length, InetSocketAddress source, String text) throws IOException{

        sendMessage(new StringBuilder("DRAW Mapping ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(format(source)).
                append(" ").
                append(text).
                toString());
    }

    /**
     * Label, id, offset, length, formatted destination, then the text.
     */
    public void draw_store_arrow(String dummy0, long id, long offset, long length, InetSocketAddress destination, String text) throws IOException{

        sendMessage(new StringBuilder("DRAW Arrow1 ").
                append(dummy0).
                append(" ").
                append(id).
                append(" ").
                append(offset).
                append(" ").
                append(length).
                append(" ").
                append(format(destination)).
                append(" ").
                append(text).toString());
    }
    
    /**
     * Unlike draw_store_arrow, this carries the source address and no id.
     */
    public void draw_load_arrow(String dummy0, InetSocketAddress source, long offset, long length) throws IOException{

        sendMessage(new StringBuilder("DRAW Arrow2 ").
                append(dummy0).
                append(" ").
                append(format(source)).
                append(" ").
                append(offset).
                append(" ").
                append(length).toString());
    }
    
    /**
     * Ends with a level number instead of a destination address.
     */
    public void draw_copy_arrow(String dummy0, InetSocketAddress source, long destinationId, String dummy1, long level) throws IOException{

        sendMessage(new StringBuilder("DRAW Arrow3 ").
                append(dummy0).
                append(" ").
                append(format(source)).
                append(" ").
                append(destinationId).
                append(" ").
                append(dummy1).
                append(" ").
                append(level).toString());
    }
    
    public void draw_dlbuffer(long offset, long length) throws IOException{

        sendMessage(new StringBuilder("DRAW DLBuffer ").
                append(offset).
                append(" ").
                append(length).toString());
    }
    
    /**
     * Formatted source, then offset and length of the slice.
     */
    public void draw_dlslice(InetSocketAddress source, long offset, long length) throws IOException{

        sendMessage(new StringBuilder("DRAW DLSlice ").
                append(format(source)).
                append(" ").
                append(offset).
                append(" ").
                append(length).toString());
    }
    
    public void draw_output(long offset, long length) throws IOException{

        sendMessage(new StringBuilder("DRAW Output ").
                append(offset).
                append(" ").
                append(length).toString());
    }

    /**
     * Renders host:port. getHostName returns the name as given for an unresolved address and may
     * do a reverse lookup for a resolved one. String.valueOf turns a null host name into the text
     * null. Example: host a with port 6714 gives a:6714.
     */
    private String format(InetSocketAddress addr) {
        return new StringBuilder(String.valueOf(addr.getHostName())).append(":").append(addr.getPort()).toString();
    }
    
    
    /**
     * Demo that connects to the default local viewer and sends a short command sequence. Any
     * IOException, including a refused connection on the first call, is printed and ends the run.
     */
    public static void main(String[] args) {
        final LorsViewConnector conn = new LorsViewConnector();
        
        try {
            conn.clear();
            conn.title("test this thing");
            conn.message(0, "test message 0 - same as title");
            conn.message(1, "test message 1");
            conn.message(2, "test message 2");
            conn.networkWeatherService_scale(0, 240);
            final InetSocketAddress source = InetSocketAddress.createUnresolved("depot1.example", 6714);
            final InetSocketAddress dest = InetSocketAddress.createUnresolved("depot2.example", 6714);
            conn.networkWeatherService_arrow(source, dest, 100, BandwidthUnit.Mbs);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    
}
