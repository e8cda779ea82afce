/*
 * Runs a stand-alone test server on port 9090 that receives the file-transfer status reports sent
 * by VisualizationConnector and writes them to the log. The Server passes each incoming Request to
 * MyFactory, which builds a MyTransaction only when the request name matches. perform then logs
 * the client time stamp, the host and each transfer's report, and answers with a basic success
 * reply.
 */
package org.quasara.client;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.quasara.net.Request;
import org.quasara.net.Server;
import org.quasara.net.Transaction;
import org.quasara.net.TransactionFactory;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Value;

public class TestVisualizationServer
{
	private final Server server;

	private class MyFactory implements TransactionFactory {
		public Transaction getTransaction(Request req) {
			Log.info("Got something");
			// The name must match exactly the string that VisualizationConnector.report sets; any
			// other request gets null from the factory.
			if (req.getRequest().equals("visualization report file transfer status")) {
				// The time stamp attribute is parsed as a long of seconds, so a missing or
				// non-numeric value makes parseLong throw NumberFormatException.
				return new MyTransaction(Long.parseLong(req.getAttribute("time stamp value")), Value.fromBytes(req.getData()),req.getAttribute("ip_Address"));
			}
			return null;
		}
		
		public void releaseTransaction(Transaction t){}
	}
	
	private class MyTransaction implements Transaction {
		
		  public MyTransaction(long time_on_client_in_seconds, Value data, String hostaddress){
			  client_time = time_on_client_in_seconds;
			  Collection<FileTransferStatus> tns = (Collection<FileTransferStatus>)data.getValue();
			  // Copies the deserialized collection into the transaction's own list; the cast is
			  // unchecked, so a wrong element type fails only when perform iterates.
			  transfers = new LinkedList<FileTransferStatus>(tns);
			  host = hostaddress;
		  }
		  
		  private final long client_time;
		  private final String host;
		  private final Collection<FileTransferStatus> transfers;
		  
		  public Request perform() {
			  Log.info("Server printing ************");
			  Log.info(client_time);
			  Log.info(host);
			  for(FileTransferStatus fts : transfers){
				  Log.info(fts.getReport());
			  }
			  Log.info("Server finished printing --------");
			  return LStoreRequests.createBasicReply(true);
		  }
		  
		  /**
		   * These transaction hooks do nothing, since perform only logs and keeps no state.
		   */
		  public void begin(){}
		  
		  public void commit(){}
		  
		  public void release(){}
		  
		  public void rollback(){}	 
		
	}
	
	public TestVisualizationServer() throws IOException
	{
		server = new Server(new MyFactory());
	}
	
	
	public static void main(String[] args)
	{
		TestVisualizationServer mytest;
		try {
			mytest = new TestVisualizationServer();
			mytest.serve(9090);
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	private void serve(int port) throws IOException
	{
		server.serve(port);
	}
	

}
