/*
 * Holds one process-wide VisualizationReporter behind a lock; the reporter can be chosen once by
 * type name.
 */
package org.quasara.client;

import javax.naming.CannotProceedException;

import org.quasara.util.Log;

/**
 * Static factory holding the single visualization reporter.
 * It is a null reporter by default until set up.
 */
public class VisualizationReporterFactory {

	public static final String NULL_VIZ = "null";
	public static final String LORSVIEW_VIZ = "lorsView";
	public static final String LSTOREVIEW_VIZ = "lStoreView";
	private static VisualizationReporter instance = new NullVisualizationReporter();
	private static boolean isSetUp =false;
	private static final Object lock = new Object();
	
	public static VisualizationReporter getVisualizationReporter(){
		// Reading under the same lock lets callers see the instance and flag written by
		// setVisualizationReporter.
		synchronized(lock){
			if(!isSetUp){
				Log.warn("Trying to use an uninitialized VisualizationReporter");
			}
			return instance;
		}
	}
	
	public static void setVisualizationReporter(String type, String host,int port) throws CannotProceedException{
		synchronized(lock){
			// A second call throws even with the same type, so setup can succeed only once per
			// class load.
			if(isSetUp){
				throw new CannotProceedException("VisualizationReporter already set");
			}
		
			if(type.equals(NULL_VIZ)){
				instance = new NullVisualizationReporter();
			} else if(type.equals(LORSVIEW_VIZ)){
				instance = new LorsViewVisualizationReporter(host,port);
			} else if(type.equals(LSTOREVIEW_VIZ)){
				instance = new LstoreVisualizationReporter(host,port);
			}else{
				// Unknown names throw before isSetUp is set, so a later call with a valid type can
				// still succeed; a null type throws NullPointerException at the first equals.
				throw new CannotProceedException("VisualizationReporter type is unknown");
			}
		
			isSetUp = true;
		}
	}	
}
