package org.quasara.erasure;

import java.util.List;

import org.quasara.loci.ParityMapping;
import org.quasara.util.FileID;

/**
 * This just hold a list of parity mappings and a File ID, this is a 
 * useful tool for associating mappings with files.
 *
 */
public class FileParityInfo {
	/**
	 * The internal invariant file ID for the file.
	 */
	private FileID id;
	/**
	 * A list of parity mappings used to describe the parity.
	 */
	private List<ParityMapping> parity;
	
	/**
	 * Constructs a new FileParityInfo object using a list of parity mappings as
	 * well as a File ID.
	 * @param l A list of parity mappings to be associated with this file.
	 * @param id The invariant ID that will identify this file.
	 */
	public FileParityInfo(List<ParityMapping> l, FileID id) {
		// The list is kept as passed, so later changes the caller makes to it show through
		// getParity.
		this.id = id;
		this.parity = l;
	}
	
	/**
	 * Gets the ID associated with this object.
	 * @return The FileID given at the time of creation.
	 */
	public FileID getId() {
		return id;
	}
	
	/**
	 * Gets a list of all parity mappings associated with this file.
	 * @return A list of parity mappings stored in a list.
	 */
	public List<ParityMapping> getParity() {
		// Returns the stored list itself, not a copy.
		return parity;
	}
}
