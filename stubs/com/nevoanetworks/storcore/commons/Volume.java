/* Stand-in for the StorCore appliance client (com.nevoanetworks.storcore), which no registry serves: only the members the project calls. */
package com.nevoanetworks.storcore.commons;

/**
 * A volume (lun) of the appliance.
 */
public class Volume {
	private final String label;

	public Volume(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
