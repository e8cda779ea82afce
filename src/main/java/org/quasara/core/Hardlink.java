package org.quasara.core;

import org.quasara.util.Key;

/**
 * A name for the entry stored under another key.
 */
public class Hardlink extends AbstractFile {
	private static final long serialVersionUID = -1893209374585340622L;

	private final Key link;

	public Hardlink(String name, Key link) {
		super(name);
		this.link = link;
	}

	public Key getLink() {
		return link;
	}
}
