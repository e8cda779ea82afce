package org.quasara.core;

import java.math.BigInteger;

/**
 * A directory; its id is the key prefix of the entries inside it.
 */
public class DirectoryEntity extends AbstractFile {
	private static final long serialVersionUID = 2707851357064452094L;

	private final BigInteger id;

	public DirectoryEntity(String name, BigInteger id) {
		super(name);
		this.id = id;
	}

	public BigInteger getId() {
		return id;
	}
}
