package org.quasara.core;

import java.io.Serializable;

/**
 * An entry of the lookup namespace, stored as the value under its name's key.
 */
public abstract class AbstractFile implements Serializable {
	private static final long serialVersionUID = 5120385826383400211L;

	private final String name;

	protected AbstractFile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
