package org.quasara.core;

import java.util.HashMap;

/**
 * A regular file; its items (the exnode among them) are kept by name.
 */
public class FileEntity extends AbstractFile {
	private static final long serialVersionUID = -6460447532935453473L;

	private final HashMap<String,String> items = new HashMap<String,String>();

	public FileEntity(String name) {
		super(name);
	}

	public Object getItem(String item) {
		return items.get(item);
	}

	public void addItem(String item, String value) {
		items.put(item, value);
	}
}
