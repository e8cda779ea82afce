package org.quasara.client;

import java.io.OutputStream;
import java.io.PrintStream;

import org.quasara.net.SocketConnectionPool;
import org.quasara.util.Display;
import org.quasara.util.ErrorHandling;

/**
 * @apiviz.owns org.quasara.client.ImplementLstcp
 */
public class RawLstcp {
	protected PrintStream out;

	/**
	 * This is the main function that runs when we call lstcp from the command
	 * line. 
	 * 
	 * @param args input arguments in an array of strings
	 */
	public static void main(String[] args) { 
		try {
			RawLstcp copy = new RawLstcp(System.out);
			if (!copy.run(args)) {
				ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
			}
		} catch (Exception e) {
			if ( e.getMessage() != null ) {
				Display.showError( e.getMessage() );
			}    		
			e.printStackTrace();
			ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
		} 
		// Runs after both success and failure. Closing pooled sockets and stopping the reporter's
		// scheduler thread lets the JVM exit, with an error code after a failure.
		SocketConnectionPool.getPool().closeConnections();
		VisualizationReporterFactory.getVisualizationReporter().die();
		ErrorHandling.exitOnError();
	}

	public RawLstcp(OutputStream out) {
		this.out = new PrintStream(out);
	}

	public boolean run(String[] args) {
		// this run's output, and that of the threads it starts, goes to its own stream
		Display.setOutput(out);
		// An empty argument list fails before parsing, so LSTORE_OPTIONS alone never triggers a
		// run.
		if (args.length == 0) {
			Display.showError("This program needs arguments. Please run it with --help to see the usage");
			return false;
		}

		Options opts = getOptions(args);

		// If the parsed options say not to run, false is returned and no command is performed.
		if (opts.shouldRun()) {
			return run(opts);
		}

		return false;
	}

	/**
	 * This is what actually does the work of copying a file. It takes in a list
	 * of options, either from the command line or from a test program
	 * 
	 * @param optsIn list of options
	 * @return result of the attempted copy
	 */
	public boolean run(Options optsIn) {
		ImplementLstcp lstcp = new ImplementLstcp(optsIn);

		try {
			if (!lstcp.performCommand()) {
				Display.showError("Could not perform this operation");
				return false;
			}
			return true;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Display.showError(e.getMessage());
			}
			e.printStackTrace();
			return false;
		}
	}

	protected Options getOptions(String[] args) {
		String[] allArgs = addEnviromentOptions(args);

		return new Options(allArgs);
	}

	/**
	 * Appends the whitespace-separated options from the LSTORE_OPTIONS
	 * environment variable to the given arguments.
	 * 
	 * @param args
	 * @return
	 */
	protected String[] addEnviromentOptions(String[] args) {
		
		String env = System.getenv("LSTORE_OPTIONS");
		if (env == null) {
		 env = " ";
		}
		// An unset variable becomes a single space, which splits into an empty array, so nothing
		// is appended. A leading space in the variable produces an empty first element.
		String [] envArgs = env.split("\\s\\s*");
		String [] allArgs = new String[args.length+ envArgs.length];

		int ai = 0;
		for (String str : args) {
		 allArgs[ai++] = str;
		}

		/*
		 * Now add the environment args (if there are any)
		 */

		if (envArgs.length != 0) {
				// Environment options are placed after the command-line ones.
				for (String str: envArgs) {
				allArgs[ai++] = str;
			}
			return allArgs;
		}

		return allArgs;
	}
}
