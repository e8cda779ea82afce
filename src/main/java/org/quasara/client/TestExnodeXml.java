/*
 * Stress test that runs XmlToExnode.toExnode from many threads at once. main creates 40 worker
 * threads, starts them all and then joins each one. Each worker parses the same exnode document
 * 100 times, which makes 4000 parses in total. Every failure is logged as fatal, and the worker
 * goes on with its next parse, so one error does not stop the run.
 */
package org.quasara.client;

import java.util.Vector;

import org.quasara.loci.XmlToExnode;
import org.quasara.util.Log;

public class TestExnodeXml {

	/**
	 * Sample exnode document: version metadata and one mapping with offsets, a length of 1024, and
	 * read, write and manage capability URLs.
	 */
	public static final String xnode="<?xml version=\"1.0\"?> <exnode xmlns:exnode=\"http://loci.cs.utk.edu/exnode\"><exnode:metadata name=\"Version\" type=\"string\">3.0</exnode:metadata> <exnode:mapping> <exnode:metadata name=\"exnode_offset\" type=\"integer\">0</exnode:metadata> <exnode:metadata name=\"alloc_offset\" type=\"integer\">0</exnode:metadata> <exnode:metadata name=\"e2e_blocksize\" type=\"integer\">0</exnode:metadata> <exnode:metadata name=\"logical_length\" type=\"integer\">1024</exnode:metadata> <exnode:metadata name=\"alloc_length\" type=\"integer\">1024</exnode:metadata> <exnode:read>ibp://depot.example:6714/0#IBP-CAPABILITY_KEY_PLACEHOLDER/367090407/READ</exnode:read> <exnode:write>ibp://depot.example:6714/0#IBP-CAPABILITY_KEY_PLACEHOLDER/1930369145/WRITE</exnode:write> <exnode:manage>ibp://depot.example:6714/0#IBP-CAPABILITY_KEY_PLACEHOLDER/284414130/MANAGE</exnode:manage> </exnode:mapping> </exnode>";
	
	public static void main(String[] args) {
		Vector<Thread> workers = new Vector<Thread>();
		// Forty workers, created before any of them is started.
		for (int f = 0; f<40; f++){
			workers.add(new Thread(new WorkerThread()));
		}
		
		// Every thread is started before the first join, so the parses overlap.
		for (Thread thread: workers){
			thread.start();
		}
		
		for(Thread thread:workers){
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * A static nested class, so a worker needs no TestExnodeXml instance.
	 */
	protected static class WorkerThread implements Runnable{

		public void run() {
			for(int i = 0; i < 100; i++){
				try{
					parseXml(getXml());
				}catch(Throwable t){
					Log.fatal(t.getMessage());
				}
			}
			
		}
		
		private String getXml(){
			// Returns the same document text as a literal on each call.
			return "<?xml version=\"1.0\"?> <exnode xmlns:exnode=\"http://loci.cs.utk.edu/exnode\"><exnode:metadata name=\"Version\" type=\"string\">3.0</exnode:metadata> <exnode:mapping> <exnode:metadata name=\"exnode_offset\" type=\"integer\">0</exnode:metadata> <exnode:metadata name=\"alloc_offset\" type=\"integer\">0</exnode:metadata> <exnode:metadata name=\"e2e_blocksize\" type=\"integer\">0</exnode:metadata> <exnode:metadata name=\"logical_length\" type=\"integer\">1024</exnode:metadata> <exnode:metadata name=\"alloc_length\" type=\"integer\">1024</exnode:metadata> <exnode:read>ibp://depot.example:6714/0#IBP-CAPABILITY_KEY_PLACEHOLDER/367090407/READ</exnode:read> <exnode:write>ibp://depot.example:6714/0#IBP-CAPABILITY_KEY_PLACEHOLDER/1930369145/WRITE</exnode:write> <exnode:manage>ibp://depot.example:6714/0#IBP-CAPABILITY_KEY_PLACEHOLDER/284414130/MANAGE</exnode:manage> </exnode:mapping> </exnode>";
		}
		
		/**
		 * The parsed result is discarded; only whether the parse throws matters.
		 */
		private void parseXml(String xml) throws Throwable{
			XmlToExnode.toExnode(xml);
		}
		
	}

}
