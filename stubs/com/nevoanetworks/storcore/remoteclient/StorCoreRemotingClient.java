/* Stand-in for the StorCore appliance client (com.nevoanetworks.storcore), which no registry serves: only the members the project calls. */
package com.nevoanetworks.storcore.remoteclient;

import com.nevoanetworks.storcore.commons.Resource;
import com.nevoanetworks.storcore.commons.Volume;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the appliance's volumes from the text file named by the system property
 * storcore.volumes, one resource a line: "volume host port resource-id". Blank lines and lines
 * starting with '#' are skipped. The first volume listed is the default, given for an empty
 * label.
 */
public class StorCoreRemotingClient {
	public static final String VOLUMES_FILE_PROPERTY = "storcore.volumes";

	private final String server;
	private final Map<String, List<Resource>> volumes = new LinkedHashMap<String, List<Resource>>();

	public StorCoreRemotingClient(String server) throws StorCoreConnectionException {
		this.server = server;
		String file = System.getProperty(VOLUMES_FILE_PROPERTY);
		if (file == null)
			throw new StorCoreConnectionException("No StorCore volumes file for " + server + ": set " + VOLUMES_FILE_PROPERTY, null);
		try {
			for (String line : Files.readAllLines(Paths.get(file))) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] fields = line.split("\\s+");
				if (fields.length != 4)
					throw new IOException("Expected 'volume host port resource-id': " + line);
				Resource res = new Resource(fields[1], Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
				volumes.computeIfAbsent(fields[0], k -> new ArrayList<Resource>()).add(res);
			}
		} catch (IOException | NumberFormatException e) {
			throw new StorCoreConnectionException("Cannot read StorCore volumes of " + server + " from " + file, e);
		}
	}

	public List<Volume> getVolumes() throws StorCoreConnectionException {
		List<Volume> out = new ArrayList<Volume>();
		for (String label : volumes.keySet())
			out.add(new Volume(label));
		return out;
	}

	public List<Resource> getResources(String label) throws StorCoreConnectionException {
		if (label.length() == 0 && !volumes.isEmpty())
			label = volumes.keySet().iterator().next();
		List<Resource> out = volumes.get(label);
		if (out == null)
			throw new StorCoreConnectionException("No volume " + label + " on " + server, null);
		return out;
	}
}
