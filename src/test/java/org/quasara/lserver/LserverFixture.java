package org.quasara.lserver;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.quasara.client.LstoreApiImplementation;
import org.quasara.client.Session;
import org.quasara.net.Request;
import org.quasara.security.KeyCreator;
import org.quasara.util.Password;

/**
 * An lserver started in-process on a free port over a fresh local-disk namespace, the bootstrap
 * keys, and a StorCore volumes file; plus a client that can also send raw requests.
 */
public class LserverFixture {
	public static final String ROOT = "lstore_root";
	public static final String KEY_PASSWORD = "keypass";
	public static final String IP = "127.0.0.1";

	public final File dir;
	public final int port;
	public final String uri;
	public final Client api;

	public static class Client extends LstoreApiImplementation {
		Client(int port) {
			super("localhost", port);
		}

		public Request send(Request req) throws Exception {
			return sendRequest(req);
		}
	}

	public LserverFixture() throws Exception {
		this(0);
	}

	/** Given a lookup node's port, the lserver keeps its namespace there instead of on the local disk. */
	public LserverFixture(int lookupPort) throws Exception {
		this("vol1 127.0.0.1 6714 0\nvol2 127.0.0.1 6715 0\nvol2 127.0.0.1 6715 1\n", lookupPort);
	}

	/** volumes: the StorCore volumes file's lines. */
	public LserverFixture(String volumes) throws Exception {
		this(volumes, 0);
	}

	public LserverFixture(String volumes, int lookupPort) throws Exception {
		this(volumes, lookupPort, "");
	}

	/** options: more RunLserver options, e.g. --use-ldepot. */
	public LserverFixture(String volumes, int lookupPort, String options) throws Exception {
		dir = Files.createTempDirectory("lserver").toFile();
		new File(dir, "fs").mkdir();
		new File(dir, "home").mkdir();
		String cert = new File(LserverFixture.class.getResource("bootstrap-cert.pem").toURI()).getPath();
		KeyCreator.main(new String[] {dir.getPath(), cert, KEY_PASSWORD});
		Files.write(Paths.get(dir.getPath(), "volumes"), volumes.getBytes());
		System.setProperty("storcore.volumes", dir + "/volumes");
		System.setProperty("lstore.bootstrap.key", dir + "/publicKeyFile");
		System.setProperty("user.home", dir + "/home");

		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		RunLserver lserver = new RunLserver();
		String namespace = lookupPort == 0 ? "--localFs-namespace --localFs-root " + dir + "/fs" : "--chord-server " + IP + ":" + lookupPort;
		if (!lserver.setUpFromCommandLine((namespace + " --my-name localhost:" + port + " " + options).split(" ")))
			throw new IllegalStateException("lserver options refused");
		Thread t = new Thread(lserver);
		t.setDaemon(true);
		t.start();
		for (int i = 0; ; i++) {
			try (Socket s = new Socket(IP, port)) {
				break;
			} catch (Exception e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
		uri = "localhost:" + port;
		api = new Client(port);
	}

	public boolean bootstrapLogin() {
		return api.initialLogin(uri, "bootstrap", null, IP, dir + "/privateKeyStore", KEY_PASSWORD);
	}

	/** Formats as the bootstrap user and logs in as lstore_root; returns the session id. */
	public String formatAndLogin() {
		if (!bootstrapLogin() || !api.initializeFileSystem("bootstrap"))
			throw new IllegalStateException("format failed");
		if (!api.initialLogin(uri, ROOT, Password.getMD5hashPassword("changeme"), IP, null, null))
			throw new IllegalStateException("login failed");
		return new Session(uri, ROOT).getSessionId();
	}
}
