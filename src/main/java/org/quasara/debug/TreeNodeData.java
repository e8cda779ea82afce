package org.quasara.debug;

/**
 * User object of every node in the XML2TreeTest tree. A file has no children to retrieve, so it
 * starts with areChildrenRetrieved set.
 */
public class TreeNodeData {
	boolean areChildrenRetrieved;
	private String filename;
	private boolean dir;

	public TreeNodeData(String filename, boolean dir) {
		this.filename = filename;
		this.dir = dir;
		this.areChildrenRetrieved = !dir;
	}

	public boolean isDir() {
		return dir;
	}

	public String getFilename() {
		return filename;
	}

	@Override
	public String toString() {
		return filename;
	}
}
