/*
 * Serializable record of one file operation: a source, an optional destination and an
 * OperationType. The one-argument constructor leaves the destination null, and toString then omits
 * it, giving "source -- operation" instead of "source -- destination -- operation".
 */
package org.quasara.client;

import java.io.Serializable;

public class FileOperation implements Serializable
{
	private static final long serialVersionUID = 1258746636322114478L;

	public enum OperationType { WRITE, READ, REMOTE_COPY, AUGMENT, TRIM, NULL };
	
	private FileSpecifier src;
	private FileSpecifier dst;
	private OperationType operation;
	
	public FileOperation(FileSpecifier source, OperationType mode){
		this(source, null, mode);
	}
	
	public FileOperation(FileSpecifier source, FileSpecifier destination, OperationType mode){
		src = source;
		dst = destination;
		operation = mode;
	}

	public FileSpecifier getSource(){ return this.src; }
	public FileSpecifier getDestination(){ return this.dst; }

	public OperationType getOperation(){ return operation; }

	
	@Override
	public String toString(){
		if (dst == null){
			return src.toString() + " -- " + operation;
		}
		return src.toString() + " -- " + dst.toString() + " -- " + operation;
	}
}
