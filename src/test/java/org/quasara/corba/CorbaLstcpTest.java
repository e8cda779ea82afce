/*
 * Runs lstcp over CORBA against an lserver fixture that serves its CORBA interface, located
 * through a JacORB NameServer started in this JVM. The class setup points JacORB at an IOR file
 * and starts the name server on a daemon thread, then waits for that file. It then starts a depot
 * and a lookup service and retries --ls until the lserver answers. One test walks through the user
 * commands, from format to attribute-based permissions; the other registers servants under two
 * names.
 */
package org.quasara.corba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.PortableServer.Servant;
import org.quasara.client.AutomatedLstcp;
import org.quasara.client.Lstcp;
import org.quasara.lserver.LserverFixture;

import standin.IbpDepot;
import standin.LookupService;

/** lstcp --use-corba against an lserver serving its CORBA interface, found through JacORB's NameServer. */
public class CorbaLstcpTest {
	private static LserverFixture f;
	private static File local;
	private static String nsRef;

	@BeforeClass
	public static void start() throws Exception {
		local = Files.createTempDirectory("corba").toFile();
		// The name server writes its reference to this file, and clients read it through the file:
		// prefix, so both properties name the same path.
		File ns = new File(local, "NS_Ref");
		nsRef = ns.getPath();
		System.setProperty("jacorb.naming.ior_filename", nsRef);
		System.setProperty("ORBInitRef.NameService", "file:" + nsRef);
		Thread nameServer = new Thread() {
			public void run() {
				org.jacorb.naming.NameServer.main(new String[0]);
			}
		};
		nameServer.setDaemon(true);
		nameServer.start();
		// The name server counts as up once the file appears; the wait is capped at about 10 s.
		for (int i = 0; !ns.exists() && i < 100; i++)
			Thread.sleep(100);
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		int lookup = new LookupService(0).start().getPort();
		f = new LserverFixture("vol1 127.0.0.1 " + depot.getPort() + " 0\n", lookup, "--use-corba --ior-file " + local + "/ior ");
		// Retries --ls every 200 ms, up to 50 times, until the CORBA lserver answers; the result
		// is not asserted.
		for (int i = 0; !lstcp("--ls", f.uri + "/") && i < 50; i++)
			Thread.sleep(200);
	}

	private static boolean lstcp(String... args) {
		// Five fixed flags go in front: CORBA, the name-server reference file and the login id.
		// The login id is bootstrap only when formatting and root otherwise.
		String[] all = new String[args.length + 5];
		all[0] = "--use-corba";
		all[1] = "--corba-config";
		all[2] = nsRef;
		all[3] = "--login-id";
		all[4] = args[0].equals("--format-filesystem") ? "bootstrap" : LserverFixture.ROOT;
		System.arraycopy(args, 0, all, 5, args.length);
		return new Lstcp(System.out).run(all);
	}

	@Test
	public void servantsGivenUnderOtherNamesAreRegistered() throws Exception {
		InetSocketAddress addr = new InetSocketAddress("localhost", f.port);
		Map<String, Servant> servants = new Hashtable<String, Servant>();
		servants.put("lstore", new LStoreApiImpl(null, addr, null));
		servants.put("second", new LStoreApiImpl(null, addr, null));
		// The test expects registration to leave LStoreApi.ior in the working folder; the finally
		// deletes it.
		File ior = new File("LStoreApi.ior");
		try {
			new CorbaServer(new String[] {"x"}, addr, null, null).registerServants(servants);
			assertTrue(ior.exists());
		} finally {
			ior.delete();
		}
	}

	@Test
	public void formatLoginLsMkdirStatUploadDownloadRmAndAddUser() throws Exception {
		assertTrue(lstcp("--format-filesystem", "--root-private-key-location", f.dir + "/privateKeyStore", "--root-private-key-password",
				LserverFixture.KEY_PASSWORD, f.uri + "/"));
		assertTrue(lstcp("--login", f.uri + "/"));
		assertTrue(lstcp("--mkdir", f.uri + "/d"));
		byte[] data = new byte[200000];
		new Random(1).nextBytes(data);
		File in = new File(local, "in.bin");
		Files.write(in.toPath(), data);
		assertTrue(lstcp("--block-size", "64", in.getPath(), f.uri + "/d/in.bin"));
		assertTrue(f.api.ls("/d", LserverFixture.ROOT).contains("in.bin"));
		// The stat size must equal the 200000 bytes written.
		assertEquals(data.length, f.api.stat("/d", "in.bin", LserverFixture.ROOT).get_size());
		assertTrue(lstcp("--stat", f.uri + "/d/in.bin"));
		File out = new File(local, "out.bin");
		assertTrue(lstcp(f.uri + "/d/in.bin", out.getPath()));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		assertTrue(lstcp("--rm", f.uri + "/d/in.bin"));
		assertNull(f.api.stat("/d", "in.bin", LserverFixture.ROOT));

		assertTrue(lstcp("--add_user", "joe", "--user_pwd", "secret", f.uri + "/"));
		// joe logs in through AutomatedLstcp with a password. Index 6 holds that password, and it
		// is set to wrong for the failing login.
		String[] joe = {"--use-corba", "--corba-config", nsRef, "--login-id", "joe", "--password", "secret", "--login", f.uri + "/"};
		assertTrue(new AutomatedLstcp(System.out).run(joe));
		joe[6] = "wrong";
		assertFalse(new AutomatedLstcp(System.out).run(joe));

		String root = LserverFixture.ROOT;
		// Builds a rule letting the staff attribute read the docs object tied to /d. joe cannot
		// list /d until he is given staff.
		assertTrue(f.api.addUserAttributeToList("staff", root) && f.api.addProtectedObjectAttribute("docs", root));
		assertTrue(f.api.addPOAFile("/d", "docs", root) && f.api.addPermission("r", "docs", "staff", root));
		assertNull(f.api.ls("/d", "joe"));
		assertTrue(lstcp("--add_user_attribute", "--user", "joe", "--user_attribute", "staff", f.uri + "/"));
		assertNotNull(f.api.ls("/d", "joe"));
	}
}
