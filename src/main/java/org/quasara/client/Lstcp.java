/*
 * Command-line entry for lstcp that runs a transfer writing to standard output and records a
 * generic error when the run returns false or throws. Shutdown then closes pooled sockets and the
 * visualization reporter and exits according to the recorded error state.
 */
package org.quasara.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.quasara.net.SocketConnectionPool;
import org.quasara.util.ErrorHandling;

/**
 * main call to lstcp parses args and runs download
 */
public class Lstcp extends RawLstcp {


	public Lstcp(OutputStream os) {
		super(os);
	}


	/** main entry for running lstcp
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			if (!(new Lstcp(System.out).run(args))) {
				ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
		}


		// Reached on success, failure and exception alike, because every exception from run is
		// caught above.
		SocketConnectionPool.getPool().closeConnections();
		VisualizationReporterFactory.getVisualizationReporter().die();

       ErrorHandling.exitOnError();
	}

    @Override
	protected Options getOptions(String[] args) {
	    // When the parsed options say to run, the client config file is read and remote sources
	    // and destination may be moved to an equivalent server; any IOException is printed and the
	    // options come back as parsed.
	    Options opts = super.getOptions(args);

		if (opts.shouldRun()) {
			LstcpWrapper lstcpWrapper;
			try {
				lstcpWrapper = new LstcpWrapper(opts.getConfigFile());
                lstcpWrapper.getOptions(opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return opts;
	}


}
