/*
 * Non-interactive RawLstcp entry point that writes to standard output and builds its options,
 * environment options included, as PasswordOnCommandLineOptions. main runs the client and records
 * an UNKNOWN error on failure. It then closes pooled connections and the visualization reporter
 * before exiting through ErrorHandling.
 */
package org.quasara.client;

import java.io.OutputStream;

import org.quasara.net.SocketConnectionPool;
import org.quasara.util.ErrorHandling;

public class AutomatedLstcp extends RawLstcp {

	public AutomatedLstcp(OutputStream output) {
		super(output);
	}
	
	public static void main(String[] args) {
		AutomatedLstcp client= null;
		try{
			client = new AutomatedLstcp(System.out);
			if (!client.run(args)){
				ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
			}
		} catch (Exception e){
			e.printStackTrace();
			ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
		}
		SocketConnectionPool.getPool().closeConnections();
		VisualizationReporterFactory.getVisualizationReporter().die();
		ErrorHandling.exitOnError();
	}
	
	@Override
	protected Options getOptions(String[] args){
		String[] allArgs= addEnviromentOptions(args);
		
		Options opt= new PasswordOnCommandLineOptions(allArgs);
		return opt;
	}
}
